// Stand-in for the maker's signature library (no registry serves it): picks the signature algorithm for a remote key.
package de.drariren.csl.remote.sign.util;

import java.util.List;

import de.drariren.csl.uom.jcebase.XMLOIDJCEAlgorithmMapper;

public final class AlgorithmUtil {
    private AlgorithmUtil() {
    }

    /**
     * @param supportedAlgorithms JCA names, XML URIs or OIDs
     * @return the XML URI of the most recommended known algorithm, else the first entry as given
     */
    public static String getRecommendSignatureAlgorithm(List<String> supportedAlgorithms) {
        XMLOIDJCEAlgorithmMapper mapper = XMLOIDJCEAlgorithmMapper.getMapper();
        int best = -1;
        for (String alg : supportedAlgorithms) {
            int r = mapper.rank(alg);
            if (r >= 0 && (best < 0 || r < best)) {
                best = r;
            }
        }
        return best >= 0 ? mapper.uriAt(best) : supportedAlgorithms.get(0);
    }
}
