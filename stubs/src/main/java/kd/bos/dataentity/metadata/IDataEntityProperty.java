// Stand-in for the platform's kd.bos API: a field of an object.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
