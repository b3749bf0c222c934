/*
 * Runs Statistics end to end on a Robolectric application, with a real event table and
 * TestPushTask as the push task. setUp initializes with a default TestBridge (thresholds 3 and 2)
 * and empties the table, and only then clears the recorded batches, so nothing pushed during setup
 * is counted. stored() detaches cached objects before loading, so the assertions see rows as
 * written rather than objects changed in memory.
 */
package com.alteto.statistics

import android.app.Application
import android.os.Build
import com.alteto.statistics.dao.EventDao
import com.alteto.statistics.entry.Event
import com.alteto.statistics.utils.LogUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private lateinit var app: Application
    private val dao get() = DaoManager.dao(EventDao::class.java)

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        TestPushTask.outcome = "success"
        Statistics.init(app, TestBridge())
        dao.deleteAll()
        TestPushTask.batches.clear()
        TestPushTask.payloads.clear()
    }

    /** What the database holds, read anew from its rows. */
    private fun stored(): List<Event> {
        dao.detachAll()
        return dao.loadAll()
    }

    /**
     * The uuid spells out the params and the lock flag, so each stored row gets its own;
     * store(emptyMap(), locked = true) gives "u-{}-true".
     */
    private fun store(changeParams: Map<String, String>, locked: Boolean = false) =
        dao.insert(Event(null, "u-${changeParams}-$locked", "stored", mapOf("k" to "v"), 1, changeParams, locked, false))

    private fun record(n: Int, type: String = "share") =
        repeat(n) { Statistics.onEvent(app, type, "k", "v$it") }

    @Test
    fun initTurnsOnLogsAndPushesEventsLeftStoredEvenLocked() {
        store(emptyMap())
        store(emptyMap(), locked = true)
        val bridge = TestBridge().apply { debugMode = true }

        Statistics.init(app, bridge)

        assertTrue(LogUtils.enable)
        // init pushes the rows left from earlier, locked or not, in one batch and deletes them.
        assertEquals(setOf("u-{}-false", "u-{}-true"), TestPushTask.batches.single().map { it.uuid }.toSet())
        assertTrue(stored().isEmpty())
        store(emptyMap(), locked = true)
        Statistics.updateConfig(TestBridge())
        assertFalse(LogUtils.enable)
        // Unlike init, updateConfig leaves the locked row in place and pushes nothing.
        assertEquals(1, TestPushTask.batches.size)
        assertEquals(listOf(true), stored().map { it.locked })
    }

    @Test
    fun updateConfigPushesWhatIsStoredAndTakesTheNewBridge() {
        record(2)
        assertTrue(TestPushTask.batches.isEmpty())

        // The new bridge raises the threshold to 10, yet updateConfig still pushes the two stored
        // events at once; the three recorded afterwards stay and carry the new change params.
        Statistics.updateConfig(TestBridge(mapOf("uid" to "7"), count = 10))

        assertEquals(2, TestPushTask.batches.single().size)
        record(3)
        assertEquals(1, TestPushTask.batches.size)
        assertEquals(List(3) { mapOf("uid" to "7") }, stored().map { it.changeParams })
    }

    @Test
    fun everyOnEventFormSavesTheEventAndUnknownIsDropped() {
        Statistics.updateConfig(TestBridge(mapOf("uid" to "1"), count = 10))
        val data = hashMapOf("a" to "1")
        Statistics.onEvent(app, EventType.SHARE, "k", "v")
        Statistics.onEvent(app, EventType.CLICK_OP, data)
        Statistics.onEvent(app, "login", "way", "phone")
        Statistics.onEvent(app, "custom", data)
        Statistics.onEvent(app, Event().apply { uuid = "given"; type = "raw" })
        Statistics.onEvent(app, EventType.UNKNOWN, "k", "v")
        Statistics.onEvent(app, EventType.UNKNOWN, data)
        // Changing the caller's map after the call leaves the saved data as it was.
        data["a"] = "changed"
        assertEquals(mapOf("a" to "1"), dao.loadAll().single { it.type == "opcli" }.data)

        val events = stored().associateBy { it.type }
        assertEquals(setOf("share", "opcli", "login", "custom", "raw"), events.keys)
        assertEquals(mapOf("k" to "v"), events["share"]!!.data)
        assertEquals(mapOf("a" to "1"), events["opcli"]!!.data)
        assertEquals(mapOf("way" to "phone"), events["login"]!!.data)
        assertEquals(mapOf("a" to "1"), events["custom"]!!.data)
        assertEquals("given", events["raw"]!!.uuid)
        // Each saved event got a distinct uuid, and the two UNKNOWN calls added no rows.
        assertEquals(5, events.values.map { it.uuid }.toSet().size)
        events.minus("raw").values.forEach {
            assertTrue(it.timestamp > 0)
            assertEquals(mapOf("uid" to "1"), it.changeParams)
        }
    }

    @Test
    fun underTheThresholdEventsStayAndAtItOneBatchGoesAndIsDeleted() {
        record(2)
        assertTrue(TestPushTask.batches.isEmpty())
        assertEquals(listOf(false, false), stored().map { it.locked })

        record(1)

        assertEquals(3, TestPushTask.batches.single().size)
        assertTrue(stored().isEmpty())
    }

    @Test
    fun onlyTheCurrentChangeParamsGroupCountsAndAllWhenItIsBlank() {
        Statistics.updateConfig(TestBridge(mapOf("uid" to "1")))
        store(mapOf("uid" to "2"))
        store(mapOf("uid" to "3"))
        // Rows with uid 2 and uid 3 are outside the current group, so two uid 1 events stay below
        // 3 and the third one sends just those three.
        record(2)
        assertTrue(TestPushTask.batches.isEmpty())
        record(1)
        assertEquals(List(3) { mapOf("uid" to "1") }, TestPushTask.batches.single().map { it.changeParams })

        Statistics.updateConfig(TestBridge())
        // The updateConfig call above pushed the leftover uid 2 and uid 3 rows, so that batch is
        // cleared before counting again.
        TestPushTask.batches.clear()
        store(mapOf("uid" to "2"))
        store(mapOf("uid" to "3"))
        record(1)
        // With blank change params all rows form one group: two stored events plus one recorded
        // event reach 3.
        assertEquals(3, TestPushTask.batches.single().size)
    }

    @Test
    fun aFailedBatchIsUnlockedAndGoesFirstAtTheLowerThreshold() {
        TestPushTask.outcome = "fail"
        record(3, "old")
        val failed = stored()
        assertEquals(listOf(true), failed.map { it.pushFailed }.distinct())
        assertEquals(listOf(false), failed.map { it.locked }.distinct())

        TestPushTask.outcome = "success"
        record(1, "new")
        // Next to failed rows the threshold drops to 2, so one new event is not yet enough.
        assertEquals(1, TestPushTask.batches.size)
        record(1, "new")

        val batch = TestPushTask.batches.last()
        // The failed rows go first in the next batch, ahead of the new ones.
        assertEquals(listOf("old", "old", "old", "new", "new"), batch.map { it.type })
        assertTrue(stored().isEmpty())
    }

    @Test
    fun aPushTaskThatThrowsCountsAsFailed() {
        for (outcome in listOf("error", "exception")) {
            dao.deleteAll()
            TestPushTask.outcome = outcome
            record(3)

            val events = stored()
            assertEquals(3, events.size)
            assertTrue(events.all { it.pushFailed && !it.locked })
        }
        assertEquals(2, TestPushTask.batches.size)
    }

    @Test
    fun thePayloadHoldsChangeParamsThenDeviceParamsAndEachEvent() {
        Statistics.updateConfig(TestBridge(mapOf("uid" to "42")))
        Statistics.onEvent(app, EventType.SHARE, "k", "v")
        // This event has a null type and a zero timestamp, so its text is empty; its change params
        // put it in the uid 42 group, so three events reach the threshold.
        Statistics.onEvent(app, Event().apply { changeParams = mapOf("uid" to "42") })
        Statistics.onEvent(app, "login", "way", " ")

        val (info, events) = TestPushTask.payloads.single().split("|")
        assertTrue(info, info.startsWith("uid:42,"))
        // sid is left out because its value depends on the device.
        assertEquals(
            setOf("platform:and", "brand:${Build.BRAND}", "model:${Build.MODEL}"),
            info.removePrefix("uid:42,").split(",").filterNot { it.startsWith("sid:") }.toSet()
        )
        // it[1] is the empty event from above, which adds nothing to the events text.
        val (share, login) = TestPushTask.batches.single().let { listOf(it[0], it[2]) }
        assertEquals("t:share,ts:${share.timestamp},k:v;t:login,ts:${login.timestamp};", events)
    }
}
