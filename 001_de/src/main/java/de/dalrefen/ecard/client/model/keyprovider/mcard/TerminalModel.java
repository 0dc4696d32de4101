/*
 * Holds a terminal name and its AliasModel entries. addAlias skips duplicates by AliasModel
 * equality, while deleteAlias and exists match on the alias name string. Equality and hash code
 * use only the terminal name, so two models with the same name but different aliases are equal.
 */
package de.dalrefen.ecard.client.model.keyprovider.mcard;

import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Model representation of a terminal and its aliases
 *
 */
public class TerminalModel {

    private static final Logger LOG = LogManager
            .getLogger(TerminalModel.class);

    private String name;
    private List<AliasModel> aliases;

    public TerminalModel(String name){
        this.name = name;
        aliases = new Vector<AliasModel>();
    }

    public String getName() {
        return name;
    }

    public List<AliasModel> getAliases() {
        return aliases;
    }

    public void addAlias(AliasModel alias){
        if (aliases.contains(alias)) return;
        LOG.info(alias);
        aliases.add(alias);
    }

    /**
     * Removes only the first alias with the given name. Returning right after remove keeps the
     * for-each loop from continuing over the modified list.
     */
    public void deleteAlias(String alias){
        if (alias == null) return;

        for (AliasModel aliasModel : aliases){
            if (alias.equals(aliasModel.getName())){
                LOG.info(alias);
                aliases.remove(aliasModel);
                return;
            }
        }
    }
    
    /**
     * A null name gives false; otherwise the match is on AliasModel.getName(), the same rule
     * deleteAlias uses.
     */
    public boolean exists(String alias){
        if (alias == null) return false;

        for (AliasModel aliasModel : aliases){
            if (alias.equals(aliasModel.getName())){
                LOG.info(alias);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
    	return getName().hashCode();
    }

    @Override
    public boolean equals(Object o) {
    	if (!(o instanceof TerminalModel)) {
    		return false;
    	}
    	
    	return getName().equals(((TerminalModel)o).getName());
    }

}
