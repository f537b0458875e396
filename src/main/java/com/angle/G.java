/*
 * Static helpers for reading and writing files and app assets, formatting play time, setting a
 * typeface across a view tree, and coding a player name for the records server. The read helpers
 * report failure by printing the stack trace and returning null, so callers must check for null,
 * while writeFile passes its IOException on to the caller. mySpecialCode and mySpecialDecode undo
 * each other, and cSum hashes the coded string together with a score.
 */
package com.angle;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The game's file, text and font helpers.
 */
public class G {

	public static boolean fileExists(String fileName) {
		return new File(fileName).exists();
	}

	public static boolean deleteFile(String fileName) {
		// Returns false both when the file is missing and when the delete fails, so false alone
		// does not tell the two apart.
		return new File(fileName).delete();
	}

	/**
	 * The whole file, or null when it cannot be read.
	 */
	public static byte[] readFileToBinary(String fileName) {
		try {
			return Files.readAllBytes(new File(fileName).toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void writeFile(byte[] data, String fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			out.write(data);
		} finally {
			// Closing in finally releases the stream even when write throws; the IOException still
			// reaches the caller.
			out.close();
		}
	}

	/**
	 * The bytes of an asset, or null when it cannot be read.
	 */
	public static byte[] readTXTFileB(Context context, String assetName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at the end of the stream, which ends the loop; each chunk of n
				// bytes is appended in order, so assets of any size are read whole.
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Minutes and, when asked, seconds: 754000 ms gives "12:34", or "12" without seconds.
	 */
	public static String timeToStr(long milliseconds, boolean withSeconds) {
		long seconds = milliseconds / 1000;
		String result = Long.toString(seconds / 60);
		if (withSeconds)
			result += String.format(":%02d", seconds % 60);
		return result;
	}

	/**
	 * Sets the typeface on every TextView below the group, buttons and check boxes included.
	 */
	public static void setAppFont(ViewGroup group, Typeface font) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Groups are checked first and searched depth-first, so TextViews in nested layouts of
			// any depth get the font.
			if (child instanceof ViewGroup)
				setAppFont((ViewGroup) child, font);
			else if (child instanceof TextView)
				((TextView) child).setTypeface(font);
		}
	}

	/**
	 * The player's name for the records server: its UTF-8 bytes as hex digits, plain ASCII that
	 * needs no escaping in a form field or an XML attribute.
	 */
	public static String mySpecialCode(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * Reverses mySpecialCode.
	 */
	public static String mySpecialDecode(String code) {
		// Two hex digits make one byte; integer division drops an odd trailing digit, and a pair
		// that is not hex throws NumberFormatException.
		byte[] bytes = new byte[code.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * A checksum of the coded name and the score that the records server checks.
	 */
	public static int cSum(String code, int score) {
		int sum = score;
		for (int i = 0; i < code.length(); i++)
			sum = sum * 31 + code.charAt(i);
		// Clearing the sign bit keeps the result non-negative even after the sum wraps past
		// Integer.MAX_VALUE.
		return sum & 0x7fffffff;
	}
}
