id=HTTP Channel
fileName=httpChannel.acc
desc=Channel access over HTTP: an HTTP service and an HTTP request handler.
Set factoryName to the business group that serves the channel.
