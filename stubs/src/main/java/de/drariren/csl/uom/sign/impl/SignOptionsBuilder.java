// Stand-in for the maker's signature library (no registry serves it): builder of sign options; build() takes a snapshot, so one builder can be reused.
package de.drariren.csl.uom.sign.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.res.TimestampServiceResource;
import de.drariren.csl.uom.sign.SignOptions;
import de.drariren.csl.uom.sign.SignatureType;
import de.drariren.csl.uom.sign.SignerInfo;
import de.drariren.csl.uom.sign.ades.AdESSignCreationPolicy;

public class SignOptionsBuilder {
    private String pluginID;
    private SignatureType signatureType;
    private AdESSignCreationPolicy policy;
    private Set<Class<? extends Document>> inputClasses;
    private final List<SignerInfo> signerInfos = new ArrayList<>();
    private TimestampServiceResource timestampService;

    public void setPluginID(String pluginID) {
        this.pluginID = pluginID;
    }

    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

    public void setPolicy(AdESSignCreationPolicy policy) {
        this.policy = policy;
    }

    public void setInputDocumentFormatClasses(Set<Class<? extends Document>> classes) {
        this.inputClasses = classes;
    }

    public void addSignerInfo(SignerInfo signerInfo) {
        signerInfos.add(signerInfo);
    }

    public void setDefaultTimestampService(TimestampServiceResource timestampService) {
        this.timestampService = timestampService;
    }

    public SignOptions build() {
        return new Options(pluginID, signatureType, policy, inputClasses == null ? null : new HashSet<>(inputClasses),
                new ArrayList<>(signerInfos), timestampService);
    }

    private record Options(String pluginID, SignatureType signatureType, AdESSignCreationPolicy policy,
            Set<Class<? extends Document>> inputClasses, List<SignerInfo> signerInfos, TimestampServiceResource timestampService)
            implements SignOptions {
        @Override
        public String getPluginID() {
            return pluginID;
        }

        @Override
        public SignatureType getSignatureType() {
            return signatureType;
        }

        @Override
        public AdESSignCreationPolicy getPolicy() {
            return policy;
        }

        @Override
        public Set<Class<? extends Document>> getInputDocumentFormatClasses() {
            return inputClasses;
        }

        @Override
        public List<SignerInfo> getSignerInfos() {
            return signerInfos;
        }

        @Override
        public TimestampServiceResource getDefaultTimestampService() {
            return timestampService;
        }
    }
}
