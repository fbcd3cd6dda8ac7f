package com.igaworks.adpopcorn.cores;

import com.igaworks.dao.IgawSignatureManager;

/**
 * The result of the latest app signature check.
 */
class SignatureChecker {

	static boolean getSigResult() {
		return IgawSignatureManager.getLastResult();
	}
}
