package apollo.hos.ruleset;

/**
 * Listener registered with RuleSetDataManager.
 */
public interface IRuleSetData {
}
