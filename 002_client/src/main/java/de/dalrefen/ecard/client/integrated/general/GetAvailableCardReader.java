/*
 * Lists the card readers the signer sees and can export their certificates to a directory. run
 * parses the arguments, lets the inherited wait-then-call flow fetch the readers, and reduces the
 * outcome to a return code. An error code from the wait passes through unchanged, a non-empty
 * reader list yields OK, and an empty or missing list yields UNKNOWN. main uses that code as the
 * process exit status.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.CardReader;
import de.dalrefen.ecard.client.webservice.client.CardReaderArray;
import de.dalrefen.ecard.client.webservice.client.Certificate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetAvailableCardReader extends AbstractIntegratedGeneralCaller {

    private static final Logger LOG = LogManager.getLogger(GetAvailableCardReader.class.getName());

    public static Object run(String[] args) {
        try {
            Object result = GetAvailableCardReader.runSigner(new GetAvailableCardReaderParams(args));
            // A connection error comes back as its return code.
            if (result instanceof Integer) {
                return result;
            }
            CardReaderArray returnCardReaders = (CardReaderArray) result;
            // Readers found but an empty list count as failure, returned as UNKNOWN.
            if (returnCardReaders != null && returnCardReaders.getItem() != null && !returnCardReaders.getItem().isEmpty()) {
                return ErrorCode.OK.getReturnCode();

            } else {
                return ErrorCode.UNKNOWN.getReturnCode();
            }
        } catch (SignerException ex) {
            return ex.getErrorCode().getReturnCode();
        }

    }

    public static Object runSigner(GetAvailableCardReaderParams inParams) {
        GetAvailableCardReader driverSignerAPI = new GetAvailableCardReader();
        return driverSignerAPI.run(inParams);
    }

    public static void main(String[] args) {
        System.exit((Integer) GetAvailableCardReader.run(args));
    }

    @Override
    protected Object callDrarirenSigner(AbstractIntegratedParams params, SignerIntegratedInstance sigInst) throws IllegalArgumentException {

        CardReaderArray cardReaderArray = sigInst.getAvailableCardReader();

        // Es wird ein Verzeichniss uebergeben, dann soll auch das
        // Zertifikat exportiert werden
        if (cardReaderArray != null && cardReaderArray.getItem() != null && !cardReaderArray.getItem().isEmpty()) {
            // Each certificate of each reader is exported. The paths or messages exportCertificate
            // returns are discarded, so export problems do not change the result.
            for (int i = 0; i < cardReaderArray.getItem().size(); i++) {
                CardReader cardReader = cardReaderArray.getItem().get(i);
                List<Certificate> certificates = cardReader.getCertificates();
                for (int j = 0; j < certificates.size(); j++) {
                    // The cast requires the parameters to be a GetAvailableCardReaderParams; other
                    // parameter types raise ClassCastException here, but only when at least one
                    // reader is returned.
                    exportCertificate((GetAvailableCardReaderParams) params, certificates.get(j));
                }
            }
        }
        return cardReaderArray;
    }

    private String exportCertificate(GetAvailableCardReaderParams params, Certificate cert) {
        // Export is skipped without an error when no -dest was given, or when the directory has
        // vanished since it was checked during parsing.
        if (params.getDestination() == null || !params.getDestination().exists()) {
            return "Destination is null or not exists";
        } else {
            try {
                // The file name is "<commonName>_<serialnumber>_" plus a random part from
                // createTempFile and ".crt", so repeated runs do not overwrite earlier exports.
                File certFile = File.createTempFile(cert.getCommonName() + "_" + cert.getSerialnumber() + "_", ".crt", params.getDestination());
                try (OutputStreamWriter outS = new OutputStreamWriter(new FileOutputStream(certFile), StandardCharsets.UTF_8)) {
                    outS.write(cert.getEncoded());
                    outS.flush();
                    return certFile.getAbsolutePath();
                }
            } catch (IOException ex) {
                LOG.error(ex, ex);
                // A write failure is logged, and only a message string is returned.
                return "No Certificate Export";
            }
        }
    }
}
