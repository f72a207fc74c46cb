/*
 * Represents one row of a contact picker list. Its identity fields are final, while the check
 * state and write permission can change. The constructor builds the search keys once from the name
 * using KoreanUtils. contains matches a query against those keys, equals and hashCode use name
 * plus contact, and compareTo puts Korean names first.
 */
package com.naver.android.ndrive.data.model.contact;

import com.naver.android.base.utils.KoreanUtils;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.utils.apache.commons.lang3.builder.ToStringBuilder;

public class SimpleContactItem implements Comparable<SimpleContactItem> {
	public static final int TYPE_SECTION = 0;
	public static final int TYPE_RECENT = 1;
	public static final int TYPE_CONTACT = 2;

	private final int type;
	private final String id;
	private final int starred;
	private final String name;
	private final String contact;
	private final String contactType;
	private final long domainId;
	private String searchKoreanChosung;
	private String searchKoreanSplitted;
	private String searchText;
	/**
	 * This selection flag is not used by equals, hashCode or compareTo, so checking an item never
	 * changes how it sorts or hashes.
	 */
	private boolean checkState = false;
	private boolean canWrite = true;

	public SimpleContactItem(int type, String id, String name, String contact, int starred) {
		// Uses contactType "U" and domainId 0 for items that have no type or domain.
		this(type, id, name, contact, "U", 0, starred);
	}

	public SimpleContactItem(int type, String id, String name, String contact, String contactType, long domainId, int starred) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.contact = contact;
		this.contactType = contactType;
		this.domainId = domainId;
		this.starred = starred;

		// Joins name and contact so that one plain substring search can match either of them.
		searchText = name + contact;

		searchKoreanChosung = KoreanUtils.getSplittedChosung(name);
		searchKoreanSplitted = KoreanUtils.getSplittedKorean(name);
	}

	public int getStarred() {
		return starred;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContact() {
		return contact;
	}

	public String getContactType() {
		return contactType;
	}

	public long getDomainId() {
		return domainId;
	}

	public boolean canWrite() {
		return canWrite;
	}

	/**
	 * Flips the flag instead of setting it, so a caller that needs a particular value must check
	 * canWrite first.
	 */
	public void toggleWritePermission() {
		this.canWrite = !canWrite;
	}


	public String getSearchKoreanChosung() {
		return searchKoreanChosung;
	}

	@Override
	public int hashCode() {
		// Built from the same two values that equals compares, so equal items always have equal
		// hashes.
		return (name + contact).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o instanceof SimpleContactItem) {
			SimpleContactItem contact = (SimpleContactItem) o;
			return (StringUtils.equals(name, contact.getName()) && StringUtils.equals(this.contact, contact.getContact()));
		}

		return false;
	}

	/**
	 * An empty or null other item sorts after this one, and an empty own name sorts last; two
	 * empty names compare equal. Names
	 * starting with a Korean character come before all others. Within each group, plain String
	 * order applies.
	 */
	@Override
	public int compareTo(SimpleContactItem another) {
		if (another == null || StringUtils.isEmpty(another.name)) {
			// With another being null, this returns -1 whatever this item's own name is.
			return (another != null && StringUtils.isEmpty(name)) ? 0 : -1;
		}

		if (StringUtils.isEmpty(name)) {
			return 1;
		}

		if (KoreanUtils.isKoreanCharacter(name.charAt(0), true) && KoreanUtils.isKoreanCharacter(another.name.charAt(0), true)) {
			return name.compareTo(another.name);
		} else if (KoreanUtils.isKoreanCharacter(name.charAt(0), true)) {
			return -1;
		} else if (KoreanUtils.isKoreanCharacter(another.name.charAt(0), true)) {
			return 1;
		} else {
			return name.compareTo(another.name);
		}
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Returns false for a null or empty query. A query made only of chosung is matched as a
	 * substring of the name's chosung key. A query that mixes chosung with other characters first
	 * passes a cheap chosung substring check and is then matched by regex. Any other query is a
	 * case-sensitive substring match on name plus contact.
	 */
	public boolean contains(String search) {
		boolean result = false;

		if (StringUtils.isNotEmpty(search)) {
			// check chosung
			if (KoreanUtils.isAllChosung(search)) {
				result = StringUtils.contains(searchKoreanChosung, search);
			} else if (KoreanUtils.hasChosung(search)) {
				String splittedChosung = KoreanUtils.getSplittedChosung(search);
				// This quick check on the chosung key rules out most items before any regex is
				// built or run.
				if (StringUtils.contains(searchKoreanChosung, splittedChosung)) {
					String nameRegex = KoreanUtils.getSearchRegex(search);
					String splittedRegex = KoreanUtils.getSearchSplittedRegex(search);
					// Matches either the name itself or its split-Korean form, so both full
					// syllables and partly typed syllables in the query can match.
					result = (name.matches(nameRegex) || searchKoreanSplitted.matches(splittedRegex));
				}
			} else {
				result = StringUtils.contains(searchText, search);
			}
		}

		return result;
	}

	public boolean isChecked() {
		return checkState;
	}

	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
	}
}
