/*
 * Callback contract for reporting progress of signing, verification, hashing, encryption and
 * card-terminal waits, with one enum value per kind of work.
 */
package de.drariren.csl;

public interface ECardProgressListener {

    public enum ProgressType {
        NONE,
        CALCULATE_HASH_FOR_SIGNATURE,
        WRITING_SIGNATURE,
        WRITING_DOCUMENT_WITH_SIGNATURE,
        WAITING_FOR_CARD_TERMINAL,
        WRITING_VERIFICATION_REPORT,
        CALCULATE_HASH_FOR_VERIFICATION,
        ENCRYPT_CONTENT,
        DECRYPT_CONTENT,
        CALCULATE_HASH_FOR_VERIFY_AFTER_SIGN
    }
    
    /**
     * Receives which kind of work is running and how far it has got; the scale of progress is left
     * to the implementer.
     */
    public void notifyProgress(ProgressType type, double progress);
}
