package com.brarimex.nbgy.utils;

import com.brarimex.nbgy.models.EndStation;

import java.util.Comparator;

/**
 * Orders end stations by letter, ignoring case. A null letter sorts as "".
 */
public class LetterComparator implements Comparator<EndStation> {

	@Override
	public int compare(EndStation lhs, EndStation rhs) {
		String l = lhs.getLetter() == null ? "" : lhs.getLetter();
		String r = rhs.getLetter() == null ? "" : rhs.getLetter();
		return l.compareToIgnoreCase(r);
	}
}
