package com.zalrabex.kids.mode_new.ms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.zalrabex.db.ChildLocalDataStruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * What StaticObj and AppUseInfo keep must survive a restart of the process, which clears their statics.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {

    private static void clearStatic(Class<?> aClass, String aField) throws Exception {
        Field lField = aClass.getDeclaredField(aField);
        lField.setAccessible(true);
        lField.set(null, null);
    }

    @Before
    public void freshProcess() throws Exception {
        restart();
    }

    private static void restart() throws Exception {
        clearStatic(StaticObj.class, "category_id");
        clearStatic(StaticObj.class, "mCurCard");
        clearStatic(AppUseInfo.class, "mManager");
    }

    @Test
    public void currentCategoryAndCardSurviveARestart() throws Exception {
        ChildLocalDataStruct lCard = new ChildLocalDataStruct();
        lCard.setServerId(12);
        lCard.setCategoryId(62);
        lCard.setName("Book card");
        StaticObj.setCategory_id("62");
        StaticObj.setCurCard(lCard);

        restart();

        assertEquals("62", StaticObj.getCategory_id());
        assertEquals(12, StaticObj.getCurCard().getServerId());
        assertEquals("Book card", StaticObj.getCurCard().getName());
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        assertEquals(2, AppUseInfo.getAge());
        AppUseInfo.putAge(4);
        AppUseInfo.putTime(30);
        AppUseInfo.putMusicFlag(false);
        AppUseInfo.putIsExists("first_open");

        restart();

        assertEquals(4, AppUseInfo.getAge());
        assertEquals(30, AppUseInfo.getTime());
        assertFalse(AppUseInfo.getMusicFlag());
        assertFalse(AppUseInfo.getIsExists("first_open"));
    }
}
