/*
 * Checks that SignedToken survives a trip through its string form. Tokens built from a provider, a
 * placement and a number must parse back from toString() as valid and equal, with equal hashes.
 * Strings holding a badly shaped payload must parse as not valid.
 */
package com.talvarix.zeus.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class SignedTokenTest {

    private static SignedToken readBack(SignedToken original) {
        return new SignedToken(original.toString());
    }

    @Test
    public void builtTokensReadBackEqual() {
        for (SignedToken original : new SignedToken[] {
                new SignedToken("chartboost", "Default", 3), new SignedToken("tapjoy", "EarnCoins", 120456)}) {
            SignedToken read = readBack(original);
            assertTrue(read.valid);
            assertEquals(original, read);
            assertEquals(original.hashCode(), read.hashCode());
        }
        // Two tokens that differ only in the number must not share a string form.
        assertNotEquals(new SignedToken("tapjoy", "EarnCoins", 1).toString(),
                new SignedToken("tapjoy", "EarnCoins", 2).toString());
    }

    @Test
    public void malformedTokensAreNotValid() throws Exception {
        // encode is private, so it is reached by reflection; each payload below then gets through
        // the encoding layer, and only its shape is tested.
        Method encode = SignedToken.class.getDeclaredMethod("encode", String.class);
        encode.setAccessible(true);
        SignedToken source = new SignedToken("p", "q", 7);
        assertFalse(new SignedToken("abc").valid);
        // In these cases only three underscore-separated parts with a numeric last one is valid:
        // "provider_placement_7" passes, while hyphens, two parts or the word "seven" fail.
        assertFalse(new SignedToken((String) encode.invoke(source, "provider-placement-7")).valid);
        assertFalse(new SignedToken((String) encode.invoke(source, "provider_placement")).valid);
        assertFalse(new SignedToken((String) encode.invoke(source, "provider_placement_seven")).valid);
        assertTrue(new SignedToken((String) encode.invoke(source, "provider_placement_7")).valid);
    }
}
