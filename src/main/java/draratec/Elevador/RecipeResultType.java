package draratec.Elevador;

import java.util.Locale;

/** What an admin recipe makes: a part item or an elevator block. */
public enum RecipeResultType {
    PART,
    ELEVATOR;

    public boolean isPart() {
        return this == PART;
    }

    public boolean isElevator() {
        return this == ELEVATOR;
    }

    /** A name in any case; null or unknown gives PART. */
    public static RecipeResultType fromString(String raw) {
        if (raw == null) return PART;
        try {
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return PART;
        }
    }
}
