package com.pelnenor.ncheckcloud.util;

import android.util.Base64;

import b.c.d.g_2;
import b.c.d.j;
import b.c.d.k;
import b.c.d.l;
import b.c.d.q;
import b.c.d.r;
import b.c.d.s;

import java.lang.reflect.Type;

public class GsonHelper {

	/**
	 * Registers both a decoder and an encoder, so byte arrays travel as unwrapped Base64 strings
	 * in both directions.
	 */
	public static g_2 getBase64Builder() {
		g_2 gsonBuilder = new g_2();
		gsonBuilder.c(byte[].class, new Base64ToByteArrayTypeAdapter());
		gsonBuilder.c(byte[].class, new ByteArrayToBase64TypeAdapter());
		gsonBuilder.d("yyyy-MM-dd HH:mm:ss");
		return gsonBuilder;
	}

	/**
	 * Only decodes Base64 into byte arrays; serialization keeps the default byte array form.
	 */
	public static g_2 getBuilder() {
		g_2 gsonBuilder = new g_2();
		gsonBuilder.c(byte[].class, new Base64ToByteArrayTypeAdapter());
		gsonBuilder.d("yyyy-MM-dd HH:mm:ss");
		return gsonBuilder;
	}

	private static class Base64ToByteArrayTypeAdapter implements k<byte[]> {
		public byte[] deserialize(l json, Type typeOfT, j context) {
			// NO_WRAP matches the encoder, which writes no line breaks.
			byte[] v = Base64.decode(json.l(), Base64.NO_WRAP);
			return v;
		}
	}

	private static class ByteArrayToBase64TypeAdapter implements s<byte[]> {
		public l serialize(byte[] src, Type typeOfSrc, r context) {
			return new q(Base64.encodeToString(src, Base64.NO_WRAP));
		}
	}

}
