[playlist]
File1=https://audio-stream.example:7051/stream
