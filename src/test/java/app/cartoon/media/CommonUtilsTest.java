/*
 * Checks two CommonUtils helpers under Robolectric: the shape of the generated file name, and
 * isNotEmpty on null, empty and one-element collections.
 */
package app.cartoon.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void fileNameAndEmptyCheck() {
        String name = CommonUtils.buildFileName(RuntimeEnvironment.getApplication());
        // The pattern requires the literal prefix followed by exactly fourteen digits that start
        // with 20, so a name with an extension or any separator fails.
        assertTrue(name, name.matches("CartoonCamera_20\\d{12}"));
        assertFalse(CommonUtils.isNotEmpty(null));
        assertFalse(CommonUtils.isNotEmpty(Collections.emptyList()));
        assertTrue(CommonUtils.isNotEmpty(Collections.singleton(1)));
    }
}
