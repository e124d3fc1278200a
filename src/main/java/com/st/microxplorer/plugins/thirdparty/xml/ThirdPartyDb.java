/*
 * Stores packs in memory in a synchronized list and finds them by vendor, name and version,
 * compared ignoring case. Readers get a copy taken under the list's lock, and operations made of
 * several steps hold that same lock. Adding a pack whose key is already present replaces the
 * stored pack that has the same full name. The copy constructor keeps only the integrated packs of
 * the source.
 */
package com.st.microxplorer.plugins.thirdparty.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThirdPartyDb {

	/**
	 * A synchronizedList locks on itself, so the synchronized(currentPacks) blocks below make
	 * several list operations atomic with respect to the list's own methods.
	 */
	List<XmlPack> currentPacks = Collections.synchronizedList(new ArrayList<XmlPack>());

	public ThirdPartyDb(ThirdPartyDb thirdPartyDb) {
		this();
		// Third-party packs are dropped from the copy, and the integrated pack objects are shared,
		// not duplicated.
		for (XmlPack pack : thirdPartyDb.getAllSoftwarePacks()) {
			if (pack instanceof XmlIntegratedPack) {
				currentPacks.add(pack);
			}
		}
	}

	public ThirdPartyDb() {

	}

	public List<XmlPack> getAllSoftwarePacks() {
		List<XmlPack> swPackList = new ArrayList<>();
		// Iterating a synchronized list needs the list's lock held by hand, which is why the copy
		// is made inside this block.
		synchronized (currentPacks) {
			swPackList.addAll(currentPacks);
		}
		return swPackList;
	}

	public List<XmlThirdPartyPack> getThirdPartySoftwarePacks() {
		List<XmlThirdPartyPack> swPackList = new ArrayList<>();
		for (XmlPack pack : getAllSoftwarePacks()) {
			if (pack instanceof XmlThirdPartyPack) {
				swPackList.add((XmlThirdPartyPack) pack);
			}
		}
		return swPackList;
	}

	public List<XmlIntegratedPack> getIntegratedSoftwarePacks() {
		List<XmlIntegratedPack> swPackList = new ArrayList<>();
		for (XmlPack pack : getAllSoftwarePacks()) {
			if (pack instanceof XmlIntegratedPack) {
				swPackList.add((XmlIntegratedPack) pack);
			}
		}
		return swPackList;
	}

	public XmlThirdPartyPack getThirdPartySoftwarePack(String vendor, String name, String version) {
		XmlThirdPartyPack swPack = null;
		XmlPack pack = getSoftwarePack(vendor, name, version);
		// instanceof is false for null, so null is returned both when no pack matches and when the
		// match is not a third-party pack.
		if (pack instanceof XmlThirdPartyPack) {
			swPack = (XmlThirdPartyPack) pack;
		}
		return swPack;
	}

	public XmlPack getSoftwarePack(String vendor, String name, String version) {
		synchronized (currentPacks) {
			return getSoftwarePack(vendor, name, version, currentPacks);
		}
	}

	public boolean addSoftwarePack(XmlPack pack) {
		// Returns true whether the pack was inserted or replaced an existing one.
		boolean result = true;
		synchronized (currentPacks) {
			// The list's lock is reentrant, so taking it again inside updateSoftwarePack does not
			// block.
			if (packIsInList(currentPacks, pack)) {
				updateSoftwarePack(pack);
			} else {
				currentPacks.add(pack);
			}
		}

		return result;
	}

	/**
	 * remove a software pack from the db
	 *
	 * @param vendor
	 * @param name
	 * @param version
	 * @return
	 */
	public boolean removeSwPackFromDb(String vendor, String name, String version) {
		boolean removed = false;
		// Only third-party packs are found here, so asking to remove an integrated pack returns
		// false.
		XmlThirdPartyPack thirdPartyPack = getThirdPartySoftwarePack(vendor, name, version);
		if (thirdPartyPack != null) {
			synchronized (currentPacks) {
				currentPacks.remove(thirdPartyPack);
				removed = true;
			}
		}
		return removed;
	}

	public boolean updateSoftwarePack(XmlPack swPack) {
		// The lookup and the replacement hold the list's lock together.
		synchronized (currentPacks) {
			XmlPack pack = getSoftwarePack(swPack.getVendor(), swPack.getName(), swPack.getVersion());
			if (pack != null) {
				updateSoftwarePackInList(swPack);
				return true;
			}
			return false;
		}
	}

	void updateSoftwarePackInList(XmlPack swPack) {
		XmlPack matchingPack = null;
		// Matching uses the full name instead of vendor, name and version, and the caller must
		// hold the list's lock. The replacement is appended at the end, so the pack's position in
		// the list changes.
		for (XmlPack existingPack : currentPacks) {
			if (existingPack.getFullName().equals(swPack.getFullName())) {
				matchingPack = existingPack;
				break;
			}
		}
		if (matchingPack != null) {
			currentPacks.remove(matchingPack);
			currentPacks.add(swPack);
		}
	}

	/**
	 * Returns the first pack that matches. Each stored pack must have a non-null vendor, name and
	 * version, because equalsIgnoreCase is called on them.
	 */
	static XmlPack getSoftwarePack(String vendor, String name, String version, List<XmlPack> list) {
		for (XmlPack pack : list) {
			if (pack.getVendor().equalsIgnoreCase(vendor) && pack.getName().equalsIgnoreCase(name)
					&& pack.getVersion().equalsIgnoreCase(version)) {
				return pack;
			}
		}
		return null;
	}

	static boolean packIsInList(List<XmlPack> list, XmlPack swPack) {
		XmlPack pack = getSoftwarePack(swPack.getVendor(), swPack.getName(), swPack.getVersion(), list);
		return pack != null;
	}

}
