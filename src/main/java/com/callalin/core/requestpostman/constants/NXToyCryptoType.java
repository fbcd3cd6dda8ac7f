package com.callalin.core.requestpostman.constants;

/**
 * How a request body, its npparams header and the answer are enciphered (see NXCrypto).
 */
public enum NXToyCryptoType {
    /** Sent and read as they are. */
    NONE,
    /** AES (CBC, PKCS#5 padding) with a key derived from the user's npsn; the IV leads the data. */
    AES,
    /** The membership site's sign-up answer (the new member's id): AES as above, keyed with 0. */
    NXCOMSIGNUP
}
