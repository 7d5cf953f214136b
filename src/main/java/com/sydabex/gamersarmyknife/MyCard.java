package com.sydabex.gamersarmyknife;

/**
 * One card of a deck: its slot in the renderer's card array (also the number of its image), its
 * suit (1 to 4, 0 for a joker) and its rank (1 to 13, 14 and 15 for the jokers).
 */
public class MyCard {

	public int index;
	public int suit;
	public int rank;

	public MyCard(int aIndex, int aSuit, int aRank) {
		index = aIndex;
		suit = aSuit;
		rank = aRank;
	}
}
