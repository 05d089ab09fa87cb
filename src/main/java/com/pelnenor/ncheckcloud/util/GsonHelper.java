/*
 * Builds Gson builders that read byte arrays from Base64 strings without line breaks and read and
 * write dates as "yyyy-MM-dd HH:mm:ss". Only getBase64Builder also writes byte arrays as Base64;
 * getBuilder leaves writing to Gson's default, a JSON array of numbers.
 */
package com.pelnenor.ncheckcloud.util;

import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonHelper {

	public static GsonBuilder getBase64Builder() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(byte[].class, new Base64ToByteArrayTypeAdapter());
		// A deserializer and a serializer for the same type coexist, one used for reading and one
		// for writing.
		gsonBuilder.registerTypeAdapter(byte[].class, new ByteArrayToBase64TypeAdapter());
		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		return gsonBuilder;
	}

	public static GsonBuilder getBuilder() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(byte[].class, new Base64ToByteArrayTypeAdapter());
		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		return gsonBuilder;
	}

	private static class Base64ToByteArrayTypeAdapter implements JsonDeserializer<byte[]> {
		public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// Expects a JSON string; NO_WRAP matches the encoder below, which writes no line
			// breaks.
			return Base64.decode(json.getAsString(), Base64.NO_WRAP);
		}
	}

	private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]> {
		public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
		}
	}

}
