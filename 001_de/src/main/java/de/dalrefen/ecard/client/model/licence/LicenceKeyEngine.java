/*
 * Builds and parses 16-character base-36 licence keys that carry a customer number of four
 * characters and a one-character edition. An order value uses bit masks to choose which of the
 * first eleven positions hold those characters, and the other positions get random characters. A
 * key is those eleven characters, one checksum character computed over them and the order, then
 * the order itself in four base-36 characters. Parsing reverses this: it strips hyphens, verifies
 * the checksum, reads the order from the tail and gathers the customer and edition characters from
 * the masked positions.
 */
package de.dalrefen.ecard.client.model.licence;

import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class LicenceKeyEngine {

    /**
     * BLOCK1LENGTH is the number of leading positions, one per bit from 1 << 10 down to 1.
     * MAX_RADIX is the base used for every key character.
     */
    private static final int MAX_EDITION_CHARS = 1, MAX_KDNR_CHARS = 4, BLOCK1LENGTH = 11, MAX_RADIX = 36;

    private static final SecureRandom RAND = new SecureRandom();

    /**
     * Both stay -1 until generate or checkLicence sets them.
     */
    private byte edition = -1;
    private int kundenNummer = -1;

    private final String licenceKey;

    public LicenceKeyEngine(int kdNr, byte edition) throws NoSuchAlgorithmException {
        // Uses a fresh random order; SecureRandom.getInstanceStrong is the source of the
        // NoSuchAlgorithmException.
        this(kdNr, edition, generateDynamicOrder());
    }

    public LicenceKeyEngine(int kdNr, byte edition, int order) {
        licenceKey = generate(kdNr, edition, order);
    }

    /**
     * Accepts both the plain form and the grouped form produced by getFormattedLicenceKey. Every
     * hyphen is removed before validation, and an invalid key makes checkLicence throw.
     */
    public LicenceKeyEngine(String lk) {

        // bei LK mit "-" - die - entfernen
        for (int indexOf = -1; (indexOf = lk.indexOf("-")) != -1;) {
            if (indexOf < lk.length()) {
                lk = lk.substring(0, indexOf) + lk.substring(indexOf + 1);
            } else {
                lk = lk.substring(0, indexOf);
            }
        }

        licenceKey = lk;

        checkLicence(licenceKey);
    }

    public byte getEdition() {
        return edition;
    }

    /**
     * @return die Kundennummer, -1 falls nicht gesetzt
     */
    public int getKundennummer() {
        return kundenNummer;
    }

    public String getLicenceKey() {
        return licenceKey;
    }

    public String getFormattedLicenceKey() {

        // Only a 16-character key is grouped, for example into ABCD-EFGH-IJKL-MNOP. Anything else,
        // including null, is returned unchanged.
        if (licenceKey == null || licenceKey.length() != 16) {
            return licenceKey != null ? licenceKey : null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(licenceKey.substring(0, 4));
        builder.append("-");
        builder.append(licenceKey.substring(4, 8));
        builder.append("-");
        builder.append(licenceKey.substring(8, 12));
        builder.append("-");
        builder.append(licenceKey.substring(12, 16));

        return builder.toString();
    }

    /**
     * obere Bits: Positionen der Kundennummer-Zeichen,
     * untere 10 Bits: Position des Edition-Zeichens
     */
    private static int generateDynamicOrder() throws NoSuchAlgorithmException {
        short kdnrOrder = 0;
        short editionOrder = 0;

        Random rand = SecureRandom.getInstanceStrong();
        int counter = 0;

        // zufällige, verschiedene Bits für die Kundennummer setzen
        while (counter < MAX_KDNR_CHARS) {
            int mask = rand.nextInt(10);
            mask = 1 << mask;
            if ((kdnrOrder & mask) == 0) {
                kdnrOrder = (short) (kdnrOrder | mask);
                counter++;
            }
        }

        counter = 0;
        // generiere dann 1 Bit, das nicht unter den Kundennummer-Bits ist
        while (counter < MAX_EDITION_CHARS) {
            int mask = rand.nextInt(10);
            mask = 1 << mask;
            if ((editionOrder & mask) == 0 && (kdnrOrder & mask) == 0) {
                editionOrder = (short) (editionOrder | mask);
                counter++;
            }
        }
        // shift um die 10 Bits der Edition
        int order = kdnrOrder << 10;
        // Example: customer bits 0–3 (15) and edition bit 4 (16) give 15 << 10 = 15360, plus 16 =
        // 15376.
        order += editionOrder;
        return order;
    }

    private String generate(int kdNr, byte edition, int order) throws IllegalArgumentException {
        this.edition = edition;
        this.kundenNummer = kdNr;

        // Even 99999 stays below 36^4, so getKundennummerString never needs more than four
        // characters.
        if (kundenNummer > 99999 || kundenNummer < 1) {
            throw new IllegalArgumentException("invalid customer number " + kundenNummer);
        }

        checkOrder(order);

        short editionOrder = getEditionOrder(order);
        String editionString = getEditionString();

        short kdNrOrder = getKdNrOrder(order);

        String kdNrString = getKundennummerString();

        // Overlapping masks would claim the same position for two characters.
        if ((editionOrder & kdNrOrder) != 0) {
            throw new IllegalArgumentException("invalid order order " + toBinaryString(kdNrOrder) + " : " + toBinaryString(editionOrder));
        }
        StringBuilder sb = new StringBuilder();
        int counter = 0;
        int kdCounter = 0;
        // Walks bit 10 down to bit 0, which is positions 0 to 10. For any order that passes
        // checkOrder, bit 10 is set in neither mask, so position 0 always gets a random character.
        for (int i = (1 << 10); i != 0; i = i >> 1) {
            if ((editionOrder & i) != 0) {
                sb.append(editionString.charAt(counter++));
            } else if ((kdNrOrder & i) != 0) {
                sb.append(kdNrString.charAt(kdCounter++));
            } else {
                // zufällig fülle aus
                sb.append(Integer.toString(RAND.nextInt(MAX_RADIX + 1), MAX_RADIX).charAt(0));
            }
        }
        // The 11 characters are read as one base-36 long, at most 36^11, which fits. The checksum
        // result is below 36, so it is a single character.
        String checksum = Integer.toString(checksum(Long.valueOf(sb.toString().toUpperCase(), MAX_RADIX), order), MAX_RADIX);
        // The order is appended first and the checksum is then inserted at index 11, giving 11 + 1
        // + 4 = 16 characters. The largest accepted order, 983072, is below 36^4, so it needs at
        // most four characters.
        sb.append(getOrderString(order));
        sb.insert(BLOCK1LENGTH, checksum.charAt(0));

        // checkLicence compares the checksum in upper case and parses base 36 in either case.
        return sb.toString().toUpperCase();
    }

    private void checkOrder(int order) {
        // These are compared as plain integers. The minimum is customer bits 0–3 with edition bit
        // 4 (15376), and the maximum is customer bits 6–9 with edition bit 5 (983072): exactly the
        // smallest and largest values generateDynamicOrder can return.
        int maxOrder = Integer.parseInt("11110000000000100000", 2);
        int minOrder = Integer.parseInt("00000011110000010000", 2);
        if (order > maxOrder || order < minOrder) {
            throw new InvalidParameterException("invalid order size " + Integer.toBinaryString(order));
        }
    }

    private void checkLicence(String licenceKey) throws IllegalArgumentException {
        // check lengh
        if (licenceKey.length() != 16) {
            throw new InvalidParameterException("Licencekey length not 16");
        }

        // Expects hyphens already removed: 11 data characters, the checksum at index 11 and the
        // order in the last four characters.
        String orderStr = licenceKey.substring((BLOCK1LENGTH + 1));
        int order = Integer.parseInt(orderStr, 36);

        String checkSumStr = licenceKey.substring(BLOCK1LENGTH, BLOCK1LENGTH + 1);

        short kdnrOrder = getKdNrOrder(order);
        short editionOrder = getEditionOrder(order);

        // Recomputes the checksum exactly as generate does, then compares its upper-case form with
        // the stored character.
        boolean valid = checkSumStr.equals(Integer.toString(checksum(Long.valueOf(licenceKey.substring(0, BLOCK1LENGTH), MAX_RADIX), Integer.parseInt(orderStr, MAX_RADIX)), MAX_RADIX).toUpperCase());
        if (!valid) {
            throw new InvalidParameterException("checksum not valid");
        }

        StringBuilder editionStr = new StringBuilder();
        StringBuilder kdnrStr = new StringBuilder();

        int counter = 0;
        // Same position walk as generate, skipping random positions. The gathered characters are
        // parsed in base 36, and an unparsable result throws NumberFormatException.
        for (int i = (1 << 10); i != 0; i = i >> 1) {
            if ((editionOrder & i) != 0) {
                editionStr.append(licenceKey.substring(counter, counter + 1));
            } else if ((kdnrOrder & i) != 0) {
                kdnrStr.append(licenceKey.substring(counter, counter + 1));
            }
            counter++;
        }
        edition = Byte.parseByte(editionStr.toString(), 36);
        kundenNummer = Integer.parseInt(kdnrStr.toString(), 36);
    }

    private static short getKdNrOrder(int order) {
        return (short) (order >> 10);
    }

    private static short getEditionOrder(int order) {
        int size = 20;
        // (1 << 20 / 2) - 1 = 1023, which keeps the ten edition bits.
        return (short) (order & ((1 << size / 2) - 1));
    }

    /**
     * Always 20 digits, most significant first; it is used only in error messages.
     */
    private static String toBinaryString(int zahl) {
        String result = "";

        for (int i = 0; i < 20; i++) {
            if ((zahl & (1 << i)) != 0) {
                result = "1" + result;
            } else {
                result = "0" + result;
            }
        }
        return result;
    }
    
    /**
     * Repeatedly sums decimal digits until the value is below 36 or zero, then adds the order and
     * repeats. Example: 999999 gives 54, which is still ≥ 36, then 9. With order 15376 that gives
     * 15385, whose digit sum, 22, is the result.
     */
    private static int checksum(long vlong, int order) {
        long value = vlong;

        while (true) {
            int checksum = 0;
            if (value == 0) {
                break;
            }
            while (value != 0) {
                checksum += value % 10;
                value /= 10;
            }
            value = checksum;
            if ((value / MAX_RADIX) == 0) {
                break;
            }
        }

        value += order;
        while (true) {
            int checksum = 0;
            if (value == 0) {
                break;
            }
            while (value != 0) {
                checksum += value % 10;
                value /= 10;
            }
            value = checksum;
            if ((value / MAX_RADIX) == 0) {
                break;
            }
        }

        return (int) value;
    }

    private String getKundennummerString() {
        // Left-padded with zeros, so 1 becomes 0001 and every customer bit gets a character.
        String kdNrString = Integer.toString(kundenNummer, MAX_RADIX);
        while (kdNrString.length() < MAX_KDNR_CHARS) {
            kdNrString = "0" + kdNrString;
        }
        return kdNrString;
    }

    private String getEditionString() {
        String editionString = Integer.toString(edition, MAX_RADIX);
        while (editionString.length() < MAX_EDITION_CHARS) {
            editionString = "0" + editionString;
        }

        return editionString;
    }

    private String getOrderString(int order) {
        // Padded to four characters so that checkLicence can read the order from the last four
        // positions.
        String orderString = Integer.toString(order, MAX_RADIX);
        while (orderString.length() < 4) {
            orderString = "0" + orderString;
        }
        return orderString;
    }
}
