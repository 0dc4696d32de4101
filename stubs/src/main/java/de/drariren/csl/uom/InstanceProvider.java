// Stand-in for the maker's signature library (no registry serves it): lookup of plugins, processors and services.
package de.drariren.csl.uom;

import java.util.Set;

import de.drariren.csl.uom.cdi.EnhancedInstance;
import de.drariren.csl.uom.service.Service;

public interface InstanceProvider {
    <P extends Plugin> P getNotNullPlugin(Plugin.PluginCategoryID id, Class<P> type) throws Exception;

    <P extends Plugin> P getNotNullPlugin(Plugin.PluginID id, Class<P> type) throws Exception;

    <R extends RequestProcessor> R getNotNullRequestProcessor(RequestProcessor.ProcessorID id, Class<R> type, ProcessorParameters parameters) throws Exception;

    <S extends Service<InstanceProvider>> S getNotNullService(Service.ServiceCategoryID id, Class<S> type) throws Exception;

    <S extends Service<InstanceProvider>> S getNotNullService(Service.ServiceID id, Class<S> type) throws Exception;

    <P extends Plugin> P getPlugin(Plugin.PluginCategoryID id, Class<P> type) throws Exception;

    <P extends Plugin> P getPlugin(Plugin.PluginID id, Class<P> type) throws Exception;

    <P extends Plugin> Set<P> getPlugins(Plugin.PluginCategoryID id, Class<P> type) throws Exception;

    <P extends Plugin> Set<P> getPlugins(Plugin.PluginID id, Class<P> type) throws Exception;

    <P extends Plugin> EnhancedInstance<P> getPluginsInstance(Plugin.PluginCategoryID id, Class<P> type) throws Exception;

    <P extends Plugin> EnhancedInstance<P> getPluginsInstance(Plugin.PluginID id, Class<P> type) throws Exception;

    <R extends RequestProcessor> R getRequestProcessor(RequestProcessor.ProcessorID processorID, Class<R> type, ProcessorParameters parameters) throws Exception;

    <S extends Service<InstanceProvider>> S getService(Service.ServiceCategoryID id, Class<S> type) throws Exception;

    <S extends Service<InstanceProvider>> S getService(Service.ServiceID id, Class<S> type) throws Exception;

    <S extends Service<InstanceProvider>> Set<S> getServices(Service.ServiceCategoryID id, Class<S> type) throws Exception;

    <S extends Service<InstanceProvider>> Set<S> getServices(Service.ServiceID id, Class<S> type) throws Exception;

    <S extends Service<InstanceProvider>> EnhancedInstance<S> getServicesInstance(Service.ServiceCategoryID id, Class<S> type) throws Exception;

    <S extends Service<InstanceProvider>> EnhancedInstance<S> getServicesInstance(Service.ServiceID id, Class<S> type) throws Exception;
}
