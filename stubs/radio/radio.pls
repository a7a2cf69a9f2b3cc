[playlist]
NumberOfEntries=1
File1=https://audio-stream.example:7051/stream
