id=Rule Set
fileName=RuleSet
desc=An empty rule set named after the file (written by the rule set task; no template file).
