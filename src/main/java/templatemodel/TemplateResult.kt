/*
 * What building a rich template did: isBackupRequired when a template was applied to the builder,
 * which then has to be posted again.
 */
package templatemodel

data class TemplateResult(val isBackupRequired: Boolean)
