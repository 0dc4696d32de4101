// Stand-in for the maker's signature library (no registry serves it): hands a sign request to the plugin its options name.
package de.drariren.csl.sign.impl;

import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.InstanceProvider;
import de.drariren.csl.uom.Plugin;
import de.drariren.csl.uom.RequestProcessor;
import de.drariren.csl.uom.SignedDataResponse;
import de.drariren.csl.uom.sign.SignPlugin;
import de.drariren.csl.uom.sign.SignRequest;
import de.drariren.csl.uom.util.EnviromentImpl;

public class SignProcessorImpl implements RequestProcessor {
    private InstanceProvider provider;

    @Override
    public void setInstanceProvider(InstanceProvider provider) {
        this.provider = provider;
    }

    public SignedDataResponse process(SignRequest request, EnviromentImpl env) throws CoreException {
        SignPlugin plugin;
        try {
            plugin = provider.getNotNullPlugin(Plugin.PluginID.fromID(request.getOptions().getPluginID()), SignPlugin.class);
        } catch (Exception e) {
            throw new CoreException("no sign plugin", e);
        }
        if (plugin == null) {
            throw new CoreException("no sign plugin for " + request.getOptions().getPluginID());
        }
        return plugin.sign(request, env);
    }
}
