id=TCP/IP Channel
fileName=tcpipChannel.acc
desc=Channel access over TCP/IP: a TCP/IP service and a TCP/IP request handler.
Set factoryName to the business group that serves the channel.
