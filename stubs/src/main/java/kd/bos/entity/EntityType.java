// Stand-in for the platform's kd.bos API: an entity, named by its number.
package kd.bos.entity;

public class EntityType {
    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
