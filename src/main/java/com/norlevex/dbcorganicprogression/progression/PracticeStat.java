/*
 * Describes the six practiced stats. Each carries a short key, a display attribute name, a
 * zero-based attribute index and a lowercase command word, and the enum only stores and returns
 * these values.
 */
package com.norlevex.dbcorganicprogression.progression;

public enum PracticeStat {
    STR("STR", "Strength", 0, "strength"),
    DEX("DEX", "Dexterity", 1, "dexterity"),
    CON("CON", "Constitution", 2, "constitution"),
    WIL("WIL", "Willpower", 3, "willpower"),
    MND("MND", "Mind", 4, "mind"),
    SPI("SPI", "Spirit", 5, "spirit");

    private final String key;
    private final String mappedAttributeName;
    /**
     * Indices run from 0 to 5 in declaration order, so for every constant this value equals
     * ordinal().
     */
    private final int attributeIndex;
    private final String commandName;

    PracticeStat(String key, String mappedAttributeName, int attributeIndex, String commandName) {
        this.key = key;
        this.mappedAttributeName = mappedAttributeName;
        this.attributeIndex = attributeIndex;
        this.commandName = commandName;
    }

    public String key() {
        return key;
    }

    public String mappedAttributeName() {
        return mappedAttributeName;
    }

    public int attributeIndex() {
        return attributeIndex;
    }

    public String commandName() {
        return commandName;
    }
}
