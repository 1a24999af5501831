// Stand-in for Curios' ICurioStacksHandler: one slot group (for example "ring") and its stacks.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}
