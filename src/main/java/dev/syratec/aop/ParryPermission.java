/*
 * Merges rule results: the highest ruleOrder decides, tied rules must all allow, and with no rule
 * the result stays enabled.
 */
package dev.syratec.aop;

public final class ParryPermission {
    private boolean hasRule;
    private int priority;
    private boolean enabled = true;

    public void accept(boolean allowed, int ruleOrder) {
        if (!hasRule || ruleOrder > priority) {
            hasRule = true;
            priority = ruleOrder;
            enabled = allowed;
        } else if (ruleOrder == priority) {
            enabled = enabled && allowed;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
