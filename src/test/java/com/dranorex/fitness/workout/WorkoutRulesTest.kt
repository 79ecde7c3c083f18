package com.dranorex.fitness.workout

import com.dranorex.fitness.Host
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.awaitValue
import com.dranorex.fitness.companionDevices.ProviderService
import org.junit.After
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.db.AppDatabase
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.data.entity.activities.BoardModel
import com.dranorex.fitness.data.entity.activities.JoinActivityData
import com.dranorex.fitness.data.entity.workout.Workout
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.extention.formatDecimalUpToFour
import com.dranorex.fitness.extention.formatDecimalUptoTwo
import com.dranorex.fitness.extention.get10PercentValue
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.onIo
import com.dranorex.fitness.repository.activities.ActivitiesRepositoryImpl
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.activity.ongoing.OnGoingActivityData
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import com.dranorex.fitness.utill.CalorieCalculator
import com.dranorex.fitness.utill.Utility
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the workout jobs rest on: calories per heart-rate second, the on-demand 10 % mark, the
 * board's ranks, the heart-rate batches on the socket.
 */
@RunWith(RobolectricTestRunner::class)
class WorkoutRulesTest {

    @Test
    fun caloriesPerSecondFollowSexWeightAndAge() {
        // Male: weight adds, rounded to four places.
        assertEquals(0.1616, CalorieCalculator.calculateCalorieForMale(120, 70.0, 30), 0.0)
        assertEquals(0.1696, CalorieCalculator.calculateCalorieForMale(120, 80.0, 30), 0.0)
        // Female: weight takes away (the seeded member at 120 bpm, as the live run logs it).
        assertEquals(0.1139, CalorieCalculator.calculateCalorieForFemale(120, 61.0, 41), 0.0)
        assertEquals(0.1089, CalorieCalculator.calculateCalorieForFemale(120, 71.0, 41), 0.0)
    }

    @Test
    fun roundingAndAgeHoldOnAnyDevice() {
        // A phone that writes decimal commas still rounds calories and heart rates.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals(0.1616, CalorieCalculator.calculateCalorieForMale(120, 70.0, 30), 0.0)
            assertEquals(131.67, 131.6666.formatDecimalUptoTwo(), 0.0)
        } finally {
            Locale.setDefault(locale)
        }
        // The age turns on the birthday, also for one born in a leap year.
        val today = Calendar.getInstance()
        val born = String.format(Locale.US, "2000-%02d-%02dT00:00:00", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
        assertEquals(today.get(Calendar.YEAR) - 2000, Utility.getAge(born))
    }

    @Test
    fun tenPercentOfAnOnDemandWorkoutIsRounded() {
        assertEquals(60_000L, 600_000L.get10PercentValue())
        assertEquals(400L, 4_000L.get10PercentValue())
        assertEquals(1L, 5L.get10PercentValue())
    }

    private var service: ProviderService? = null

    @After
    fun stopTheWorkout() {
        service?.let { ProviderService.stopWorkout(it); Workouts.deliverServiceIntents(it) }
    }

    /** Sam in the live class's waiting room, as the pairing dialog leaves the workout helper. */
    private fun joinedHelper(): WorkoutHelper {
        StubBackend.startFresh()
        val service = Host.runProviderService()
        this.service = service
        storeMember("sam@example.com")
        val join = awaitValue<ApiResponse> { done ->
            ActivitiesRepositoryImpl().joinActivity("act-ride-soon", object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) = done(apiResponse)
                override fun onApiFailure(apiError: ApiError) = throw AssertionError(apiError.message)
            })
        }.toResponseModel(JoinActivityData::class.java)
        val helper = service.workoutHelper
        idleUntil { helper.userData != null }
        helper.setOnGoingActivityModel(OnGoingActivityData(join, null, false))
        helper.joinActivity()
        idleUntil { helper.boardModel != null && helper.socketHelper?.isSocketConnected == true }
        return helper
    }

    @Test
    fun theLiveBoardTakesTheSocketsRankingsAndFindsMeOnIt() {
        val helper = joinedHelper()
        val board = helper.boardModel!!
        val rankings = """[{"user_id":"member-alex","calories_burnt":12.5,"heartrate":150},
            {"user_id":"member-sam","calories_burnt":8.25,"heartrate":131}]"""
        helper.onRankingRecievedSocket(arrayOf<Any>(JSONArray(rankings)))
        idleUntil { board.currentUserRank == 2 }
        assertEquals(listOf("member-alex", "member-sam"), board.rankings!!.map { it.user_id })
        // A member's heartbeat sets the rate the board shows for them.
        helper.onHeartBeatRecievedSocket(arrayOf<Any>(JSONObject("""{"user_id":"member-sam","heartrate":133}""")))
        idleUntil { board.usersMap!!["member-sam"]!!.avg_heart_rate == 133.0 }
    }

    @Test
    fun anOnDemandBoardRanksMyRunningCaloriesAgainstTheBestAttempts() {
        val users = Gson().fromJson(
            """[{"user_id":"alex","calories_burnt":20.0,"is_best_attempt":true},
            {"user_id":"me","calories_burnt":15.0,"is_best_attempt":true,"user_activity_session_id":"earlier"},
            {"user_id":"riley","calories_burnt":10.0,"is_best_attempt":true},
            {"user_id":"me","calories_burnt":0.0,"user_activity_session_id":"now"}]""",
            Array<ActivityUsers>::class.java
        ).toList()
        val board = BoardModel().apply { createRankingsForOnDemand(users, "me", "now", HashMap()) }
        assertEquals(4, board.currentUserRank)
        val ranks = { board.rankings!!.map { it.user_id to it.rank } }
        // My earlier attempt still counts among the ranks, though the board shows only my running one.
        board.updateBoardForOnDemandDuringWorkOut(Gson().fromJson("""{"totalCalorieBurned":12.0}""", Workout::class.java))
        assertEquals(3, board.currentUserRank)
        assertEquals(listOf("alex" to 1, "me" to 3, "riley" to 4), ranks())
        board.updateBoardForOnDemandDuringWorkOut(Gson().fromJson("""{"totalCalorieBurned":25.0}""", Workout::class.java))
        assertEquals(listOf("me" to 1, "alex" to 2, "riley" to 4), ranks())
    }

    @Test
    fun heartRatesGoOutOnTheSocketEveryFifthSecondAndWaitWhileItIsDown() {
        val helper = joinedHelper()
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).workoutDao
        val unsent = { onIo { dao.getPendingWorkoutsToSync("act-ride-soon")!!.size } }
        val seconds = { n: Int -> repeat(n) { onIo { runBlocking { helper.saveAndSendHeartRatePlusCalorieOntoServer() } }; Thread.sleep(5) } }
        helper.onHeartBeatReceived(120)
        // The first second starts the record; the fifth after it sends all six as one batch.
        seconds(5)
        assertEquals(5, unsent())
        seconds(1)
        idleUntil { unsent() == 0 }
        // The backend stored them and ranks the class by them.
        val total = onIo { runBlocking { dao.getWorkoutById("act-ride-soon")!!.totalCalorieBurned } }
        idleUntil { board(helper)?.calories_burnt == total.formatDecimalUpToFour() }
        // With the socket down a batch stays unsent (and the socket reconnects); the next takes it along.
        helper.socketHelper!!.disconnect()
        seconds(5)
        assertEquals(5, unsent())
        idleUntil { helper.socketHelper!!.isSocketConnected }
        seconds(5)
        idleUntil { unsent() == 0 }
    }

    private fun board(helper: WorkoutHelper) = helper.boardModel?.rankings?.firstOrNull { it.user_id == "member-sam" }
}
