/*
 * Work the coroutine launchers run, called like a function through invoke.
 */
package com.cj.coroutines

interface Task {
    operator fun invoke()
}
