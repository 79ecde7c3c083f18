/*
 * Writes and reads rows through AppDatabase.getInstance on worker threads. The user test builds a
 * member with two gyms from JSON, checks that the stored row equals it with its gyms in order, and
 * that delete leaves no member. The workout test inserts four rows across two activities and both
 * sent states, and checks that the pending query returns the unsent rows of one activity, oldest
 * first. It then observes the LiveData of all sessions, and checks that marking the pending rows
 * sent empties that query.
 */
package com.dranorex.fitness.data.db

import com.dranorex.fitness.BaseApplication
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.workout.Workout
import com.dranorex.fitness.idleUntil
import com.google.gson.Gson
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Rows go through the database the app builds and the committed DAO implementations.
 */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    // Room refuses blocking queries on the main thread, which a Robolectric test runs on.
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * A getter, so each use asks getInstance again instead of the test holding one instance.
     */
    private val db get() = AppDatabase.getInstance(BaseApplication.appContext)

    @Test
    fun userRowRoundTripsWithItsStudios() {
        val user = Gson().fromJson(
            """{"user_id":"u1","first_name":"Alex","email":"alex@example.com","weight_value":72000.0,
               "sensor_added":true,"is_email_verified":false,"access_token":"t1",
               "gyms":[{"gym_id":"g1","name":"North","status":"APPROVED"},{"gym_id":"g2","name":"Harbor"}]}""",
            UserData::class.java
        )
        offMain { db.userDataDao.insert(user) }

        // runBlocking waits for the suspending read on the worker thread, so the value comes back
        // to the test.
        val stored = offMain { runBlocking { db.userDataDao.getUserData() } }!!
        assertEquals(user, stored)
        // The gyms come back in the order they were written.
        assertEquals(listOf("g1", "g2"), stored.gyms!!.map { it.gym_id })

        offMain { db.userDataDao.delete() }
        assertNull(offMain { runBlocking { db.userDataDao.getUserData() } })
    }

    /**
     * Only the receive time, activity id and sent flag vary; the other fields are fixed, so whole
     * rows can be compared.
     */
    private fun workout(at: Long, activity: String, sent: Boolean) = Workout(
        at, activity, "u1", "s1", true, 120, 150, 90, 1200L, 60, 110.5, 2.5, 40.0, sent,
        60.0, 75.0, 45.0, 600.0
    )

    @Test
    fun onlyUnsentWorkoutRowsOfTheActivityWaitForSyncOldestFirst() {
        offMain {
            // Cleared first, so the results depend only on the four rows below.
            db.workoutDao.deleteAll()
            listOf(workout(3, "a1", false), workout(1, "a1", false), workout(2, "a1", true), workout(4, "a2", false))
                .forEach { db.workoutDao.insert(it) }
        }
        val pending = offMain { db.workoutDao.getPendingWorkoutsToSync("a1") }!!
        // Of the times 3, 1, 2 and 4, row 2 is already sent and row 4 belongs to a2, which leaves
        // 1 and 3, oldest first.
        assertEquals(listOf(1L, 3L), pending.map { it!!.recievedAt })
        assertEquals(workout(1, "a1", false), pending.first())
        // Observed, the sessions come as one list of every row.
        val all = db.workoutDao.findAllWorkoutSession()!!.apply { observeForever { } }
        // Sorted before comparing, so the check holds whatever order the query returns.
        idleUntil { all.value?.map { it.recievedAt }?.sorted() == listOf(1L, 2L, 3L, 4L) }

        // The same rows go back with isSent set, so the next pending query finds none.
        offMain { db.workoutDao.updateAll(pending.map { it!!.apply { isSent = true } }) }
        assertEquals(0, offMain { db.workoutDao.getPendingWorkoutsToSync("a1") }!!.size)
    }
}
