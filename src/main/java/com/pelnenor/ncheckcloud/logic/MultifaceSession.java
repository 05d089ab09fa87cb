/*
 * Holds static state for a multi-face capture session. It keeps the group persons copied from
 * GroupPersonStore, the latest captured image, a map from each face view found in that image to
 * its matched group person, the unmatched views, and crops of unmatched faces. The expected order
 * is resetSession to rebuild from the store, then setCapturedImage for each photo, then
 * setIdentifiedRecords with that photo's detection results. Identifications on the group persons
 * carry over from one capture to the next until the next reset.
 */
package com.pelnenor.ncheckcloud.logic;

import android.graphics.Bitmap;

import com.pelnenor.ncheckcloud.logic.communication.bo.IdentifiedPersonView;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultifaceSession {

	private static final String LOG_TAG = "MultifaceSession";

	private static List<GroupPerson> groupPersons = new ArrayList<GroupPerson>();
	private static Bitmap currentImage;
	private static List<IdentifiedPersonView> currentUnIdentifiedViews;
	private static Map<IdentifiedPersonView, GroupPerson> currentIdentificationMap;
	private static boolean isSessionStarted = false;
	private static List<Bitmap> unidentifiedImages;
	private static String byPassComment;

	/**
	 * Returns "" when no comment was set, so callers need no null check.
	 */
	public static String getByPassComment() {
		if (byPassComment != null) {
			return byPassComment;
		}
		return "";
	}

	public static Map<IdentifiedPersonView, GroupPerson> getCurrentIdentificationMap() {
		return currentIdentificationMap;
	}

	public static Bitmap getCurrentImage() {
		return currentImage;
	}

	public static List<IdentifiedPersonView> getCurrentUnIdentificationFaces() {
		return currentUnIdentifiedViews;
	}

	public static List<GroupPerson> getGroupPersons() {
		return groupPersons;
	}
	
	/**
	 * Counts across every capture since the last reset, not just the current image.
	 */
	public static int getIdentifiedCount(){
		int i =0;
		for (GroupPerson gp : groupPersons) {
			i+= gp.isIdentified() ? 1 : 0;
		}
		return i;
	}

	public static List<Bitmap> getUnidentifiedImages() {
		return unidentifiedImages;
	}

	/**
	 * setCapturedImage clears the map, so this stays false until setIdentifiedRecords runs for the
	 * new image.
	 */
	public static boolean isCurrentImageIdentified() {
		return currentIdentificationMap != null;
	}

	public static boolean isSessionStarted() {
		return isSessionStarted;
	}

	/**
	 * Rebuilds group persons from the store's current list, so GroupPersonStore.loadData must come
	 * first; the bypass comment is left as is.
	 */
	public static void resetSession() {
		isSessionStarted = false;
		groupPersons.clear();
		currentImage = null;
		currentIdentificationMap = null;
		currentUnIdentifiedViews = null;
		for (Person p : GroupPersonStore.getGroupUsers()) {
			groupPersons.add(new GroupPerson(p));
		}
		// A new list is needed because setIdentifiedRecords appends to it without a null check.
		unidentifiedImages = new ArrayList<Bitmap>();
	}

	public static void setBypassComment(String comment) {
		byPassComment = comment;
	}

	/**
	 * Starts the session and drops the previous image's results, but leaves group persons
	 * untouched so earlier identifications remain.
	 */
	public static void setCapturedImage(Bitmap bitmap) {
		currentIdentificationMap = null;
		currentUnIdentifiedViews = null;
		currentImage = bitmap;
		isSessionStarted = true;
	}

	/**
	 * Returns how many group persons this call newly identified. For a null list it returns 0,
	 * leaving an empty map and an empty unmatched list.
	 */
	public static int setIdentifiedRecords(
			List<IdentifiedPersonView> identifiedPersonViews, Bitmap source) {
		int count = 0;
		currentIdentificationMap = new HashMap<IdentifiedPersonView, GroupPerson>();
		currentUnIdentifiedViews = new ArrayList<IdentifiedPersonView>();
		if (identifiedPersonViews != null) {
			for (IdentifiedPersonView ipv : identifiedPersonViews) {
				// Each view is first mapped to null, so a view whose person is not in the group
				// stays mapped to null.
				currentIdentificationMap.put(ipv, null);
				if (ipv.getPerson() != null) {
					GroupPerson gp = new GroupPerson(ipv.getPerson());
					int targetIndex = groupPersons.indexOf(gp);
					if (targetIndex >= 0) {
						GroupPerson targetPerson = groupPersons.get(targetIndex);
						// Counted before the update, so a person appearing twice in one list is
						// counted once.
						if (!targetPerson.isIdentified()) {
							count++;
						}
						// Keeps the best-scoring match; ties replace. With a stored score of 70, a
						// new 65 is ignored and a new 80 replaces the bounds, score and crop.
						if (targetPerson.getScore() <= ipv.getScore()) {
							targetPerson.setIdentified(ipv.getScore(), ipv.getTop(), ipv.getBottom(), ipv.getLeft(), ipv.getRight());
							// cropFace takes right before left, unlike setIdentified.
							targetPerson.setIdentifiedImage(BitmapUtil.cropFace(source, ipv.getTop(), ipv.getBottom(), ipv.getRight(), ipv.getLeft()));
						}
						currentIdentificationMap.put(ipv, targetPerson);
					}
				} else {
					// A view with no person goes to the unmatched list, and its crop is appended
					// to unidentifiedImages, which grows across captures.
					currentUnIdentifiedViews.add(ipv);
					unidentifiedImages.add(BitmapUtil.cropFace(source, ipv.getTop(), ipv.getBottom(), ipv.getRight(), ipv.getLeft()));
				}
			}
		}
		return count;
	}
}
