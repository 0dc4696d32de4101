// Stand-in for the maker's signature library (no registry serves it): plugin SPI with its IDs.
package de.drariren.csl.uom;

public interface Plugin {

    /** The sign plugins look nothing up. */
    default void initialize(InstanceProvider provider) throws CoreException {
    }

    /** Only named in lookups; plugins are looked up by PluginID. */
    enum PluginCategoryID {
    }

    enum PluginID {
        SIGN_CMS("sign.cms"), SIGN_XML("sign.xml"), SIGN_PDF("sign.pdf");

        private final String id;

        PluginID(String id) {
            this.id = id;
        }

        public String getID() {
            return id;
        }

        public static PluginID fromID(String id) {
            for (PluginID p : values()) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
            throw new IllegalArgumentException("unknown plugin id " + id);
        }
    }
}
