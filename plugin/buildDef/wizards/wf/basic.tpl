id=Basic Workflow
fileName=basic.wf
desc=A workflow with a start node and an end node.
