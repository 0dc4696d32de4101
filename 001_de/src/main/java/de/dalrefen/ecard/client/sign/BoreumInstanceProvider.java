/*
 * Supplies the signing plugins with a small fixed registry of collaborators in place of a
 * container lookup. The constructor fills a private map once: it creates and initializes the CMS
 * sign plugin and a sign request processor, handing each this provider, and stores them under
 * their plugin and processor ids. The lookup methods that have an id-keyed map entry cast it to
 * the requested type. The category-based and multi-instance lookups throw
 * UnsupportedOperationException. Nothing is added to the map after construction.
 */
package de.dalrefen.ecard.client.sign;

import de.drariren.csl.cms.sign.impl.CMSSignPluginImpl;
import de.drariren.csl.sign.impl.SignProcessorImpl;
import de.drariren.csl.uom.InstanceProvider;
import de.drariren.csl.uom.Plugin;
import de.drariren.csl.uom.ProcessorParameters;
import de.drariren.csl.uom.RequestProcessor;
import de.drariren.csl.uom.cdi.EnhancedInstance;
import de.drariren.csl.uom.service.Service;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BoreumInstanceProvider implements InstanceProvider {
    private static final Logger LOG = LogManager.getLogger(BoreumInstanceProvider.class);

    /**
     * Keys are mixed id types: PluginID, ProcessorID and ServiceID values share one map, so
     * lookups of any id kind go through the same get.
     */
    private final Map<Object, Object> cache = new LinkedHashMap<>();

    /**
     * Field initializers run before this body, so the map already exists when initialize(this)
     * lets the plugin call back into this provider.
     */
    public BoreumInstanceProvider() {
        try {
            Plugin plugin = new CMSSignPluginImpl();
            // The plugin is stored only after initialize returns; if it throws, the error is
            // logged, no SIGN_CMS entry exists, and construction still continues.
            plugin.initialize(this);
            cache.put(Plugin.PluginID.SIGN_CMS, plugin);

        } catch (Exception ex) {
            LOG.error("", ex);
        }

        // The processor is registered regardless of whether the plugin step succeeded.
        RequestProcessor processor = new SignProcessorImpl();
        processor.setInstanceProvider(this);
        cache.put(RequestProcessor.ProcessorID.SIGN, processor);

    }

    @Override
    public <P extends Plugin> P getNotNullPlugin(Plugin.PluginCategoryID id, Class<P> type) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <P extends Plugin> P getNotNullPlugin(Plugin.PluginID id, Class<P> type) throws Exception {

        // Class.cast passes null through, so an id with no map entry yields null here, while an
        // entry of another type raises ClassCastException.
        return type.cast(cache.get(id));
    }

    @Override
    public <R extends RequestProcessor> R getNotNullRequestProcessor(RequestProcessor.ProcessorID id, Class<R> type, ProcessorParameters parameters) throws Exception {
        return type.cast(cache.get(id));
    }

    @Override
    public <S extends Service<InstanceProvider>> S getNotNullService(Service.ServiceCategoryID id, Class<S> type) throws Exception {
        throw new UnsupportedOperationException();
    }
    @Override
    public <S extends Service<InstanceProvider>> S getNotNullService(Service.ServiceID id, Class<S> type) throws Exception {
        // Only plugin and processor ids are ever stored, so a ServiceID lookup finds no entry and
        // yields null.
        return type.cast(cache.get(id));
    }

    @Override
    public <P extends Plugin> P getPlugin(Plugin.PluginCategoryID id, Class<P> type) throws Exception {
        return type.cast(cache.get(id));
    }

    @Override
    public <P extends Plugin> P getPlugin(Plugin.PluginID id, Class<P> type) throws Exception {
        return type.cast(cache.get(id));
    }

    @Override
    public <P extends Plugin> Set<P> getPlugins(Plugin.PluginCategoryID id, Class<P> type) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <P extends Plugin> Set<P> getPlugins(Plugin.PluginID id, Class<P> type) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <P extends Plugin> EnhancedInstance<P> getPluginsInstance(Plugin.PluginCategoryID id, Class<P> type) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <P extends Plugin> EnhancedInstance<P> getPluginsInstance(Plugin.PluginID id, Class<P> type) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <R extends RequestProcessor> R getRequestProcessor(RequestProcessor.ProcessorID processorID, Class<R> type, ProcessorParameters parameters) throws Exception {
        // Only the parameterless form is served; the cached processor is one shared instance,
        // whereas getNotNullRequestProcessor ignores parameters altogether.
        if (parameters != null) {
            throw new UnsupportedOperationException("params not supported");
        }
        return type.cast(cache.get(processorID));
    }

    @Override
    public <S extends Service<InstanceProvider>> S getService(Service.ServiceCategoryID id, Class<S> type) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <S extends Service<InstanceProvider>> S getService(Service.ServiceID id, Class<S> type) throws Exception {
        return type.cast(cache.get(id));
    }

    @Override
    public <S extends Service<InstanceProvider>> Set<S> getServices(Service.ServiceCategoryID id, Class<S> type) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <S extends Service<InstanceProvider>> Set<S> getServices(Service.ServiceID id, Class<S> type) throws Exception {
       // The entry must itself be a Set; checkedSet type-checks later insertions against type but
       // does not re-check elements already in it.
       return Collections.checkedSet((Set) cache.get(id), type);
    }

    @Override
    public <S extends Service<InstanceProvider>> EnhancedInstance<S> getServicesInstance(Service.ServiceCategoryID id, Class<S> type) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <S extends Service<InstanceProvider>> EnhancedInstance<S> getServicesInstance(Service.ServiceID id, Class<S> type) throws Exception {
        throw new UnsupportedOperationException();
    }
}
