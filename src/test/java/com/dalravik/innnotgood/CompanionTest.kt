/*
 * Checks the two drawer entries that lead to the companion package. With nothing installed,
 * tvDownload sends a view intent for the store's market URI. Once the shadow package manager knows
 * the package and a launcher activity, tvSoftWave starts that activity directly.
 */
package com.dalravik.innnotgood

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import kotlinx.android.synthetic.main.activity_list_inn.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CompanionTest : AppTest() {
    @Test
    fun opensTheStorePageWhenNotInstalled() {
        val list = startList()
        list.tvDownload.performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=${Contanst.ITRO_PACKAGE_NAME}", intent.dataString)
    }

    @Test
    fun launchesTheCompanionAppWhenInstalled() {
        val list = startList()
        val pm = shadowOf(list.packageManager)
        val component = ComponentName(Contanst.ITRO_PACKAGE_NAME, "${Contanst.ITRO_PACKAGE_NAME}.Main")
        // The package, its activity and a MAIN/LAUNCHER filter are all registered, so a
        // launch-intent lookup for the package can resolve to this component.
        pm.installPackage(PackageInfo().apply { packageName = Contanst.ITRO_PACKAGE_NAME })
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        list.tvSoftWave.performClick()
        assertEquals(component, shadowOf(list).nextStartedActivity.component)
    }
}
