/*
 * Lists the two client platforms a value can take, iOS and Android.
 */
package com.mivolia.chulgabang.entity.value;

public enum ClientType {
	IOS,
	ANDROID
}
