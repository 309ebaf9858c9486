// Stand-in for the platform's kd.bos API: a business event.
package kd.bos.bec.model;

public class KDBizEvent {
}
