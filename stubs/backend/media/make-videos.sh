#!/bin/bash
# Stand-in media: makes each seed on-demand activity's coach video, one solid blue frame a second
# for as long as the activity's duration_in_minutes (needs ffmpeg; the files are committed).
set -euo pipefail
cd "$(dirname "$0")"
node -e 'for (const a of require("../seed.json").activities) if (a.video) console.log(a.video, a.duration_in_minutes)' |
  while read -r video minutes; do
    ffmpeg -nostdin -hide_banner -loglevel error -y -f lavfi -i "color=c=0x1565C0:s=160x120:r=1" -t $((minutes * 60)) \
      -c:v libx264 -profile:v baseline -pix_fmt yuv420p -tune stillimage -g 10 -movflags +faststart "$video"
  done
