// Stand-in for the maker's codec library com.solvilix.bays4 (not available here), written from the
// app's callers only: handle encodes, convert decodes, as Base64 of UTF-8, so the API stand-in can
// encode word data and check check-in signatures with the same class.
package com.solvilix.bays4;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Bays4Handler {

    /**
     * Encodes s (util/Signer: last part of the check-in signature).
     */
    public static String handle(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes what handle made (api/book/BookRepository: EncryptedBody.data to JSON).
     */
    public static String convert(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
