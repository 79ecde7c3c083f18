/*
 * Builds a leaderboard for an activity from a member list, for both live and on-demand sessions.
 * createRankings or createRankingsForOnDemand must run first. Each one resets rankings, indexes
 * members by user_id in usersMap, records the logged-in user's rank and sets every member's
 * video_stream flag. The on-demand version also adds recording players to the caller's playlist.
 * During an on-demand workout, updateBoardForOnDemandDuringWorkOut writes live stats into the
 * current session's entry and re-ranks by calories.
 */
package com.dranorex.fitness.data.entity.activities

import com.dranorex.fitness.data.entity.workout.Workout
import com.dranorex.fitness.extention.toArrayList
import com.dranorex.fitness.ui.videoplayer.OndemandMemberVideoUseCase

class BoardModel {

    var usersMap : HashMap<String, ActivityUsers>?=null
    var rankings : ArrayList<com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal>?=null
    /**
     * A 1-based rank that starts at 1 and keeps its last value when the logged-in user is not in
     * the list.
     */
    var currentUserRank:Int = 1
    var rankingsForOnDemand : ArrayList<com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal>?=null
    var currentLoggedInUserId:String?=null
    /**
     * This is the same object held in rankings and rankingsForOnDemand, so writes to it show up in
     * both lists.
     */
    var currentSessionUserObjectForOnDemand:com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal?=null

    fun createRankings(memberlist: List<ActivityUsers>?, currentLoggedInUserId:String?)
    {
        this.currentLoggedInUserId=currentLoggedInUserId
        // Rankings are reset before the null check, so a null member list leaves an empty list.
        // usersMap is kept across calls, and each entry is overwritten by user_id.
        rankings = ArrayList()

        if(usersMap == null)
            usersMap =HashMap<String,ActivityUsers>()

        if(memberlist==null)
            return

        // Rank is the member's 1-based position in memberlist; for example, the third member gets
        // index 3.
        var index = 0
        for(user in memberlist)
        {
            index ++
            var dashBoardModel = com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal(user.user_id,user.calories_burnt,0)

            if(currentLoggedInUserId!=null && currentLoggedInUserId == user.user_id)
            {
                currentUserRank = index
            }
            else{

                // Only other members lose video_stream here; the logged-in user's flag is left as
                // it was.
                if(!user.isParticipantVideoVisibilityEnabled())
                {
                    user.video_stream = false
                }
            }

            rankings?.add(dashBoardModel)
            usersMap?.put(user.user_id,user)
        }
    }

    @Synchronized
    fun addUserInList(dashboardData: com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal?)
    {
        // Nothing is added until a createRankings call has made the list.
        if(rankings==null || dashboardData==null)
            return

        rankings?.add(dashboardData)
    }

    fun createRankingsForOnDemand(memberList: List<ActivityUsers>?, currentLoggedInUserId:String?, onDemandActivitySessionId:String?, userPlaylist: HashMap<String, OndemandMemberVideoUseCase>)
    {
        rankings = ArrayList()
        rankingsForOnDemand = ArrayList()
        this.currentLoggedInUserId=currentLoggedInUserId

        if(usersMap == null)
            usersMap =HashMap<String,ActivityUsers>()

        if(memberList==null)
            return


        // These collect data from the logged-in user's earlier attempts: the recording of the best
        // one, and how many there are.
        var currentAuthUserRecording:String? = null
        var totalAttempts =0

        for ((index, user) in memberList.withIndex())
        {
            var rank = index+1

            user.user_status_in_activity = "STARTED"
            user.video_stream = false

            var dashBoardModel = com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal(user.user_id,user.calories_burnt,user.avg_heart_rate?.toInt()?:0, rank)

            if(currentLoggedInUserId!=null && currentLoggedInUserId == user.user_id)
            {
                //Entry of the current user's ongoing session; earlier attempts go to the else branch
                if(onDemandActivitySessionId!=null && onDemandActivitySessionId==user.user_activity_session_id)
                {
                    currentUserRank = rank
                    rankings?.add(dashBoardModel)
                    usersMap?.put(user.user_id,user)
                    currentSessionUserObjectForOnDemand = dashBoardModel
                }
                else
                {
                    // Earlier attempts are relabelled so the sort never matches them as the
                    // current user. They stay only in rankingsForOnDemand.
                    dashBoardModel.user_id ="default_id"
                    totalAttempts += 1

                    if(user.is_best_attempt != null && user.is_best_attempt == true)
                    {
                        currentAuthUserRecording = user.ant_media_recording
                        // The playlist only grows while it holds fewer than five players; when
                        // full, video_stream just reflects whether a recording exists.
                        if(!user.ant_media_recording.isNullOrEmpty() && userPlaylist.size < 5)
                        {
                            var ondemandUsecase = OndemandMemberVideoUseCase(user)
                            userPlaylist[user.user_id] = ondemandUsecase

                            user.video_stream = true
                        }
                        else{
                            user.video_stream = !user.ant_media_recording.isNullOrEmpty()
                        }

                    }
                }
            }
            else if(user.is_best_attempt!=null && user.is_best_attempt == true)
            {
                // Other members reach rankings and usersMap only through their best attempt; their
                // other attempts appear only in rankingsForOnDemand.
                rankings?.add(dashBoardModel)
                usersMap?.put(user.user_id,user)

                if (user.isParticipantVideoVisibilityEnabled())
                {
                    if(!user.ant_media_recording.isNullOrEmpty() && userPlaylist.size < 5)
                    {
                        var ondemandUsecase = OndemandMemberVideoUseCase(user)
                        userPlaylist[user.user_id] = ondemandUsecase
                    }
                    user.video_stream = !user.ant_media_recording.isNullOrEmpty()
                }
                else
                {
                    user.video_stream = false
                }

            }
            rankingsForOnDemand?.add(dashBoardModel)
        }

        // Puts the best earlier attempt's recording onto the logged-in user's map entry; for
        // example, two earlier attempts give total_attempts_yet = 2.
        var currentSessionUser = if(usersMap==null || currentLoggedInUserId==null) null else usersMap!![currentLoggedInUserId]
        currentSessionUser?.ant_media_recording = currentAuthUserRecording
        currentSessionUser?.video_stream = !currentAuthUserRecording.isNullOrEmpty()
        currentSessionUser?.total_attempts_yet = totalAttempts

        // Replaces the player built from the best attempt with one built from the current-session
        // user, who now carries that recording.
        if(currentLoggedInUserId!=null && userPlaylist.containsKey(currentLoggedInUserId) && currentSessionUser!=null)
        {
            userPlaylist[currentLoggedInUserId] = OndemandMemberVideoUseCase(currentSessionUser)
        }
    }

    fun updateBoardForOnDemandDuringWorkOut(workout: Workout)
    {
        currentSessionUserObjectForOnDemand?.apply {
            heartrate = workout.current_heart_rate
            this.calories_burnt = workout.totalCalorieBurned

            // The list is re-sorted only while the user is below first place; once at rank 1, the
            // order stays fixed.
            if(currentUserRank > 1)
            {
                sortListAccordingToOnDemand()
            }
        }
    }

    private fun sortListAccordingToOnDemand() {
        val oldUserRank = currentUserRank
        // Sorts by calories, highest first, then renumbers ranks from 1 and picks up the user's
        // new rank.
        rankingsForOnDemand = rankingsForOnDemand?.sortedByDescending { it.calories_burnt }?.toArrayList()
        rankingsForOnDemand?.onEachIndexed { ondemandIndex, dashboardData ->
            dashboardData.rank = ondemandIndex+1
            if (dashboardData.user_id == currentLoggedInUserId)
            {
                currentUserRank = dashboardData.rank !!
            }

        }

        // Entries are shared with rankingsForOnDemand, so their new rank fields are already set.
        // rankings is reordered only when the user moves up, for example from 4 to 2.
        if (oldUserRank > currentUserRank)
            rankings = rankings?.sortedBy { it.rank }?.toArrayList()
    }
}
