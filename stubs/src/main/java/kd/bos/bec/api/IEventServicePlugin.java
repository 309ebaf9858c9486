// Stand-in for the platform's kd.bos API: an event plug-in that the platform calls.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Object handleEvent(KDBizEvent evt);
}
