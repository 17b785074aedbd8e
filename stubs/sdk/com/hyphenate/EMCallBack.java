// Stand-in for the Hyphenate chat SDK (com.hyphenate): the callback of an operation that ends later.
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
