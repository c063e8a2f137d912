package bussinessLogic.adverseConditions;

/**
 * Alberta: the adverse driving conditions extension works on the shift limits of the Alberta
 * rule set (its daily limits are 0 in EventManagerUtil, so only the shift ones count).
 */
public class AlbertaAdverseConditionsManager extends CanadaAdverseConditionsManager {
}
