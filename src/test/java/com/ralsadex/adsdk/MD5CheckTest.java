/*
 * Walks one AdsContent through its MD5 types in turn, each step keeping the fields set by the
 * last: no type set, then a field digest, then a file digest, then an unknown type.
 */
package com.ralsadex.adsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AdUtil.MD5Check's branches: -1 none, 0 and 1 the fields, 2 the file, any other fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MD5CheckTest {

    @Test
    public void eachMd5TypeChecksItsOwnValue() {
        AdsContent content = new AdsContent();
        content.setAdMaterialId("m1");
        content.setAdMaterialUrl("http://127.0.0.1/material/red.png");
        content.setAdKey("k");
        assertTrue(AdUtil.MD5Check(77, content, "stubs/red.png"));

        content.setmMD5Type(0);
        content.setAdMD5(MD5Util.md5("m1", 77, "http://127.0.0.1/material/red.png", "k"));
        assertTrue(AdUtil.MD5Check(77, content, "stubs/red.png"));
        // The stored digest was built with 77, so passing 78 must not match.
        assertFalse(AdUtil.MD5Check(78, content, "stubs/red.png"));

        content.setmMD5Type(2);
        content.setmFileMD5(MD5Util.getFileMD5("stubs/red.png"));
        assertTrue(AdUtil.MD5Check(77, content, "stubs/red.png"));
        // The stored file digest comes from red.png, so blue.png must not match.
        assertFalse(AdUtil.MD5Check(77, content, "stubs/blue.png"));

        content.setmMD5Type(3);
        // Type 3 fails even though both stored digests still match.
        assertFalse(AdUtil.MD5Check(77, content, "stubs/red.png"));
    }
}
