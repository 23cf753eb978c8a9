/*
 * type is kept apart from data.Type, so each can be set separately.
 */
package com.tormelin.beandata.basedata;

/**
 * A card as the store index shows it: the display type and the card data.
 */
public class LocalCardData {
    public int type;
    public CardData data;
}
