/*
 * Under Robolectric, saves a freshly started one-hero session through a store made from the
 * application context and checks that a second store loads an equal state. Clearing through that
 * second store returns true, after which a third store loads nothing and hasSave is false, so
 * every store on the same context shares one save.
 */
package com.elriren.save

import com.elriren.world.CharacterFactory
import com.elriren.world.ContentLoader
import com.elriren.world.GameSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AndroidSessionStoreTest {

    @Test
    fun aSavedGameIsLoadedBackByANewStoreAndClearEmptiesIt() {
        val pack = ContentLoader.load({ path -> javaClass.getResource("/content/$path")!!.readText() })
        val hero = CharacterFactory.create("h1", "Aldebert", pack.classes.getValue("chevalier"), pack)
        val state = GameSession(pack).start(listOf(hero), "h1", ContentLoader.DEFAULT_CRISIS_ID, seed = 7L).state
        val context = RuntimeEnvironment.getApplication()

        createSessionStore(context).save(state)
        val reopened = createSessionStore(context)
        assertEquals(state, reopened.load())

        assertTrue(reopened.clear())
        assertNull(createSessionStore(context).load())
        assertFalse(reopened.hasSave())
    }
}
