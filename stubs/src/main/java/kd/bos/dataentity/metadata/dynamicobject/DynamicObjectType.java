// Stand-in for the platform's kd.bos API: the fields that an object holds.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {
    private final Collection<String> propertyNames;

    public DynamicObjectType(Collection<String> propertyNames) {
        this.propertyNames = propertyNames;
    }

    public List<IDataEntityProperty> getProperties() {
        return propertyNames.stream().map(name -> (IDataEntityProperty) () -> name).collect(Collectors.toList());
    }
}
