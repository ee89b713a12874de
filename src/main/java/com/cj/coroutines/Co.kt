/*
 * Starts coroutines on process-wide main or IO scopes and stores each one in jobs under an integer
 * id, which is returned to the caller. Each launcher stores the job, adds a completion handler
 * that removes the entry on the main dispatcher, and then increments the counter. Ids therefore
 * run 0, 1, 2 in call order. cancelJob looks up an id, cancels that job and waits for it to
 * finish.
 */
package com.cj.coroutines

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private var jobCounter: Int = 0
val MainCo by lazy { CoroutineScope(Dispatchers.Main) }
val IOCo by lazy { CoroutineScope(Dispatchers.IO) }
/**
 * Maps ids to live jobs. Entries are removed from the main scope once a job completes, so a
 * finished or cancelled id no longer resolves.
 */
val jobs = HashMap<Int, Job>()

private fun forgetWhenDone(id: Int) {
    jobs[id]?.invokeOnCompletion { MainCo.launch { jobs.remove(id) } }
}

fun launchDelayed(block: Task, delayTime: Int, isIO: Boolean): Int {
    val curId = jobCounter
    jobs[curId] = if (isIO) {
        IOCo.launch {
            delay(delayTime.toLong())
            block()
        }
    } else {
        MainCo.launch {
            delay(delayTime.toLong())
            block()
        }
    }
    forgetWhenDone(curId)
    jobCounter++
    return curId
}

fun launch(block: Task, isIO: Boolean): Int {
    val curId = jobCounter
    jobs[curId] = if (isIO) {
        IOCo.launch {
            block()
            throw CancellationException()
        }
    } else {
        MainCo.launch {
            block()
            throw CancellationException()
        }
    }
    forgetWhenDone(curId)
    jobCounter++
    return curId
}

/**
 * Runs block every delayTime ms until cancelled. With 100, calls come at about 100, 200 and 300
 * ms, plus the time block takes.
 */
fun launchLoop(block: Task, delayTime: Int, isIO: Boolean): Int {
    val curId = jobCounter
    jobs[curId] = if (isIO) {
        IOCo.launch {
            while (true) {
                delay(delayTime.toLong())
                block()
            }
        }
    } else {
        MainCo.launch {
            while (true) {
                delay(delayTime.toLong())
                block()
            }
        }
    }
    forgetWhenDone(curId)
    jobCounter++
    return curId
}

fun cancelJob(jobId: Int) {
    MainCo.launch {
        jobs[jobId]?.cancelAndJoin()
        throw CancellationException()
    }
}
