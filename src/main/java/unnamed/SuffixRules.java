/*
 * Deprecated interface with no members of its own that joins BaseRules and RulesMixin.
 */
package unnamed;

@Deprecated
public interface SuffixRules extends BaseRules, RulesMixin {}
