// Stand-in for NeoForge's RegisterEvent: posted on a mod bus when its deferred registers fill the registries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
}
