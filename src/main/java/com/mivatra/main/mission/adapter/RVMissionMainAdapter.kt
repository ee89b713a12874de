/*
 * Builds a mission screen list with a banner row first, then section titles and rows that each
 * show a horizontal pager of missions. updateData keeps only the sections whose rows reference at
 * least one known mission, puts an empty item first for the banner, and stores the missions and
 * banner overview that the holders read when they bind. Each mission row looks up its ids in the
 * stored missions and moves the open ones to the end. Its pager then opens at the point between
 * finished and open missions and moves on one page after three seconds, unless the pager scrolls
 * first.
 */
package com.mivatra.main.mission.adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.mivatra.databinding.ItemMissionMainHorizontalBinding
import com.mivatra.databinding.ItemMissionTypeBannerBinding
import com.mivatra.databinding.ItemMissionTypeTitleBinding
import com.mivatra.main.model.mission.MissionList
import com.mivatra.main.model.mission.Missions
import com.mivatra.main.navigation.ContentNavigator
import com.mivatra.main.util.DateUtils
import com.mivatra.main.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RVMissionMainAdapter(
    val activity: Activity,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Banner data; it stays null until updateData runs, so the banner reads null values before
     * that.
     */
    private var overview: MissionList.Overview? = null
    /**
     * Rows as rendered: after updateData, index 0 is always the banner placeholder, so adapter
     * positions index this list directly.
     */
    var items: List<MissionList.Item> = emptyList()
        private set
    private var missions: List<Missions.Mission> = listOf()
    /**
     * Auto-advance jobs keyed by adapter position; binding the same position again overwrites the
     * entry, and the page callback cancels through this map.
     */
    private val jobs: MutableMap<Int, Job> = mutableMapOf()

    // Keeps only the title sections that contain at least one of the given missions.
    private fun filterItems(
        originalListItem: List<MissionList.Item>,
        missionList: List<Missions.Mission>
    ): List<MissionList.Item> {
        val allMissionIds = collectMissionIds(missionList)
        val listSize = originalListItem.size
        // Indices of title entries, taken from the list before the banner placeholder is added.
        val titlePositions = originalListItem
            .mapIndexedNotNull { index, item ->
                if (item.type == "title") index else null
            }

        // Exactly one title takes the single-section path; zero titles go to the multi-title path,
        // whose loop then adds nothing and returns an empty list.
        return if (titlePositions.size == 1) {
            handleSingleTitleCase(originalListItem, titlePositions, listSize, allMissionIds)
        } else {
            handleMultipleTitlesCase(originalListItem, titlePositions, allMissionIds)
        }
    }

    /**
     * Ids in input order with duplicates kept; the later membership checks scan this list one by
     * one.
     */
    private fun collectMissionIds(missionList: List<Missions.Mission>): List<Int> {
        val allMissionIds = mutableListOf<Int>()
        missionList.forEach { allMissionIds.add(it.id) }
        return allMissionIds
    }

    private fun handleSingleTitleCase(
        originalListItem: List<MissionList.Item>,
        titlePositions: List<Int>,
        listSize: Int,
        allMissionIds: List<Int>
    ): List<MissionList.Item> {
        // A title with nothing after it gives no rows at all.
        if (titlePositions[0] == listSize - 1) return listOf()

        // Collects ids from every entry after index 0, which assumes the only title sits first;
        // each of those entries needs non-null missionIds or !! throws.
        val missionIdsList = mutableListOf<Int>()
        (1 until listSize).forEach { entry ->
            originalListItem[entry].missionIds!!.forEach {
                missionIdsList.add(it)
            }
        }

        // The list is kept or dropped as a whole: one matching id anywhere keeps it unchanged.
        return if (missionIdsList.any { it in allMissionIds }) {
            originalListItem
        } else {
            listOf()
        }
    }

    /**
     * Treats each title as the start of a section that runs to the next title or the end of the
     * list, and keeps the title plus its rows when any row id belongs to a known mission. Entries
     * before the first title are never copied. Example: [T0, A(1,2), T1, B(3)] with missions {3}
     * gives titlePositions [0,2]; section 0 has ids 1 and 2 and is dropped, section 1 has id 3, so
     * the result is [T1, B].
     */
    private fun handleMultipleTitlesCase(
        originalListItem: List<MissionList.Item>,
        titlePositions: List<Int>,
        allMissionIds: List<Int>
    ): List<MissionList.Item> {
        val hasMissionInCategoryList = mutableListOf<MissionList.Item>()
        val size = originalListItem.size

        titlePositions.forEachIndexed { index, i ->
            val missionIdList = mutableListOf<Int>()
            // Every section but the last ends just before the next title's index.
            if (index != titlePositions.size - 1) {
                for (entry in i + 1 until titlePositions[index + 1]) {
                    originalListItem[entry].missionIds!!.forEach {
                        missionIdList.add(it)
                    }
                }

                if (missionIdList.any { it in allMissionIds }) {
                    // Copying from the title's own index puts the title row into the output.
                    for (entry in titlePositions[index] until titlePositions[index + 1]) {
                        hasMissionInCategoryList.add(originalListItem[entry])
                    }
                }
            } else {
                // The last section runs to the end of the list.
                for (entry in i + 1 until size) {
                    originalListItem[entry].missionIds!!.forEach {
                        missionIdList.add(it)
                    }
                }

                if (missionIdList.any { it in allMissionIds }) {
                    for (entry in titlePositions[index] until size) {
                        hasMissionInCategoryList.add(originalListItem[entry])
                    }
                }
            }
        }

        return hasMissionInCategoryList
    }

    /**
     * Turns the row's ids into missions in id order, taking the first mission with a matching id;
     * an id with no match is logged and skipped, because first throws when nothing matches.
     * Non-title rows must have non-null missionIds.
     */
    private fun getMissionsForPosition(position: Int): List<Missions.Mission> {
        val missionIds = items[position].missionIds
        val missionList = mutableListOf<Missions.Mission>()

        for (i in missionIds!!.indices) {
            try {
                missionList.add(missions.first { it.id == missionIds[i] })
            } catch (e: Exception) {
                Log.e("mission", "can't find mission")
            }
        }

        return reorderMissions(missionList)
    }

    // Index of the last completed mission that is directly followed by an open, unexpired one.
    private fun findLastCompletedIndex(list: List<Missions.Mission>): Int {
        // Fewer than two missions can't contain a completed-then-open pair.
        if (list.size <= 1) return -1

        var index = -1
        // The loop keeps overwriting, so the last matching pair wins. After reorderMissions the
        // open missions sit at the end, so only the last completed-or-expired entry can match:
        // [done, done, open] gives 1, while [done, expired, open] gives -1.
        for (i in list.indices) {
            if (i + 1 < list.size && list[i].completed && !list[i + 1].completed &&
                !DateUtils.isBeforeNow(list[i + 1].missionEndDatetime, "yyyy-MM-dd'T'HH:mm:ssZ")
            ) {
                index = i
            }
        }
        return index
    }

    private fun findFirstIncompleteIndex(list: List<Missions.Mission>): Int {
        val index = list.indexOfFirst {
            !it.completed && !DateUtils.isBeforeNow(it.missionEndDatetime, "yyyy-MM-dd'T'HH:mm:ssZ")
        }
        // With no open mission the pager falls back to the last page; an empty list gives -1.
        return if (index == -1)
            list.size - 1
        else
            index
    }

    // Moves open, unexpired missions behind the completed or expired ones.
    private fun reorderMissions(data: List<Missions.Mission>): List<Missions.Mission> {
        // Open means not completed and not ended, as judged by DateUtils.isBeforeNow with this
        // pattern.
        val missionList = data.filter {
            !DateUtils.isBeforeNow(it.missionEndDatetime, "yyyy-MM-dd'T'HH:mm:ssZ") && !it.completed
        }
        // Membership is checked with equals, and both filters keep input order: [open A, done B,
        // expired C] becomes [B, C, A].
        val recordList = data.filter { it !in missionList }

        val newList = recordList.toMutableList()
        newList.addAll(missionList)
        return newList
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Position 0 is always the banner whatever the item's type; the other rows are titles or
        // mission pagers according to their type.
        return if (position == 0) {
            0
        } else if (items[position].type == "title") {
            1
        } else {
            2
        }
    }

    fun updateData(
        list: List<MissionList.Item>,
        missionList: List<Missions.Mission>,
        banner: MissionList.Overview
    ) {
        // Filtering runs before the placeholder is inserted, so title positions are computed on
        // the caller's list.
        val returnList = filterItems(list, missionList).toMutableList()
        // Placeholder item for the banner row
        returnList.add(0, MissionList.Item())

        this.items = returnList
        this.missions = missionList
        this.overview = banner
    }

    /**
     * Holders read the adapter's current items, missions and overview when they bind, so they show
     * the state from the last updateData.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BannerHolder -> holder.bind()
            is TitleHolder -> holder.bind(position)
            is MissionHolder -> holder.bind(getMissionsForPosition(position), position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // View types 0, 1 and 2 match the values from getItemViewType.
            0 -> BannerHolder(
                ItemMissionTypeBannerBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

            1 -> TitleHolder(
                ItemMissionTypeTitleBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

            else -> MissionHolder(
                ItemMissionMainHorizontalBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
            )
        }
    }

    inner class BannerHolder(val binding: ItemMissionTypeBannerBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            Glide.with(activity).load(overview?.imageUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A failed load hides the banner image; returning false here and in
                        // onResourceReady lets Glide go on with its normal handling of the target.
                        binding.bannerImage.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Makes the image visible again in case an earlier load on this holder
                        // failed and hid it.
                        binding.bannerImage.visibility = View.VISIBLE
                        return false
                    }
                })
                .into(binding.bannerImage)

            binding.bannerImage.setOnClickListener {
                // Navigation arguments are read from overview at click time, not at bind time.
                val nav = ContentNavigator.getInstance()
                nav.selectContent(activity, overview?.selector, overview?.pageUrl, overview?.pageTitle)
            }
        }
    }

    inner class TitleHolder(private val binding: ItemMissionTypeTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            binding.root.text = items[position].text
        }
    }

    inner class MissionHolder(private val binding: ItemMissionMainHorizontalBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * One inner adapter per holder, reused across binds and reset through updateData.
         */
        private val adapter = RVMissionHorizontalAdapter(activity)
        private var pendingJob: Job? = null
        private var pageCallback: ViewPager2.OnPageChangeCallback? = null

        fun bind(mlist: List<Missions.Mission>, position: Int) {
            // A recycled holder can still carry a job and callback from a previous row; cancelling
            // and unregistering them first stops an old timer or listener from acting on the new
            // row.
            pendingJob?.cancel()
            pageCallback?.let { binding.pager.unregisterOnPageChangeCallback(it) }
            adapter.updateData(mlist, items[position])

            val transformer = CompositePageTransformer()

            transformer.addTransformer(
                MarginPageTransformer(
                    DisplayUtils.dpToPx(12f)
                )
            )

            binding.pager.adapter = adapter

            // With clipping off, the pager can draw neighbouring pages outside its padded area,
            // and three offscreen pages keep them laid out.
            binding.pager.clipToPadding = false
            binding.pager.clipChildren = false
            binding.pager.offscreenPageLimit = 3

            // The first child is ViewPager2's internal RecyclerView; this turns off its overscroll
            // effect.
            binding.pager.getChildAt(0).overScrollMode =
                RecyclerView.OVER_SCROLL_NEVER

            binding.pager.setPageTransformer(transformer)

            val index = findLastCompletedIndex(mlist)

            if (index == -1) {
                // With no completed-then-open pair, the pager jumps without animation to the first
                // open mission, or to the last page.
                binding.pager.setCurrentItem(findFirstIncompleteIndex(mlist), false)
            } else {
                // Starts on the last finished mission so the auto-advance can bring the first open
                // one into view.
                binding.pager.setCurrentItem(index, false)

                // Advance to the next mission after a short delay
                val job = CoroutineScope(Dispatchers.Main).launch {
                    // Only the wait runs off the main thread; the page change resumes on Main
                    // because it touches the view.
                    withContext(Dispatchers.Default) {
                        delay(3000)
                    }

                    // Without the flag, setCurrentItem animates, so this step smooth-scrolls.
                    binding.pager.setCurrentItem(index + 1)
                }
                jobs[position] = job
                pendingJob = job
                // This flag makes the first onPageScrolled call do nothing; only later scroll
                // events cancel the pending advance.
                var initLaunch = false
                binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    // Cancels the pending auto-advance once the pager scrolls after the first callback
                    override fun onPageScrolled(
                        scrolledPosition: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                        // Cancels by position, so it hits whatever job the map holds for this row
                        // at that moment; cancelling a job that already finished does nothing.
                        if (jobs.containsKey(position) && initLaunch == true) {
                            jobs[position]?.cancel()
                        }
                        initLaunch = true
                    }
                }.also { pageCallback = it })
            }
        }
    }
}
