// Stand-in for the platform's kd.bos API: an entity's metadata. There is no metadata here: the
// display name is the entity number, and a sub entity type loads the whole object.
package kd.bos.entity;

import java.util.Set;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    public String getDisplayName() {
        return getName();
    }

    public EntityType getSubEntityType(Set<String> properties) {
        return this;
    }
}
