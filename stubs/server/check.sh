#!/bin/sh
# Starts the server stand-in, checks a few answers with curl, stops it. Run from the project root.
PORT=${1:-18181}
java stubs/server/StoreServer.java "$PORT" > /dev/null 2>&1 &
PID=$!
trap 'kill $PID' EXIT
B=http://127.0.0.1:$PORT
for i in $(seq 30); do curl -s "$B/api/v1/version" > /dev/null && break; sleep 1; done
fail=0
check() { case "$2" in *"$3"*) echo "ok   $1" ;; *) echo "FAIL $1: $2"; fail=1 ;; esac; }
P=$B/api/MobileBookReader
check visitor "$(curl -s -X POST $P/DeviceAdd/10 -d InoorPersonID=ali)" '"Data":"v-ali"'
check search "$(curl -s -X POST $P/BookListAllInOne/10 -d 'VisitorId=v-ali&CreatorID=13&StartNumber=1&PageSize=1')" '"Count":2'
check wish "$(curl -s -X POST $P/BookAddWishingByUser/10 -d 'VisitorId=v-ali&BookID=1003'; curl -s -X POST $P/BookListByUserWishing/10 -d VisitorId=v-ali)" '"ID":"1003"'
check comment "$(curl -s -X POST $P/CommentInsert/10 -d 'VisitorId=v-ali&BookId=1002&Message=ok&BookRate=4'; curl -s -X POST $P/BookRateGet/10 -d BookId=1002)" '"Level4Count":1'
check unsubscribed "$(curl -s -X POST $P/CheckSubscription/10 -d VisitorId=v-ali)" '"Data":false'
ORDER=$(curl -s -X POST $B/api/SalesAPI/OrderSetWithDetails -H 'Content-Type: application/json' -d '{"InoorPersonID":"ali","OrderDetailList":[{"ProductID":5002}]}' | sed 's/.*"OrderID":\([0-9]*\).*/\1/')
check unpaid "$(curl -s -X POST $B/api/SalesAPI/OrderStatusByOrderId -d "InoorPersonID=ali&orderid=$ORDER")" '"State":2'
check credit "$(curl -s -X POST $B/api/SalesAPI/OrderSetWithDetails -H 'Content-Type: application/json' -d '{"InoorPersonID":"ali","OrderDetailList":[{"ProductID":8001}]}' > /dev/null; curl -s -X POST $B/api/SalesAPI/UserCredit -d InoorPersonID=ali)" '"Credit":0,'
check subscription-authors "$(curl -s -X POST $P/CreatorInfoList/10 --data-urlencode SearchText=ابن -d UsageType=IN_SUBSCRIPTION)" '"Count":0,"Data":[]'
check dashboard "$(curl -s "$P/DashboardShowCase/10?appVersion=52")" 'url=\"app://authors\"'
check about "$(curl -s -o /dev/null -w '%{http_code}' "$P/DownloadBookAbout/10?q=")" 404
check signin "$(curl -s -i -X POST "$B/core/connect/authorize?redirect_uri=nooraccount://x" -d username=ali)" 'code='
TICKET=$(curl -s -X POST $B/api/v1.0/incident/create -d 'inoorId=ali&subjectId=1&title=t&description=d' | sed 's/.*"Data":"\([0-9]*\)".*/\1/')
curl -s -X POST $B/api/v1.0/incident/createactivity -d "inoorId=ali&incidentId=$TICKET&subject=s&description=d2" > /dev/null
check ticket "$(curl -s -X POST $B/api/v1.0/incident/getdetail -d "inoorId=ali&incidentId=$TICKET" | grep -o '"IsUser"' | wc -l | tr -d ' ')" 2
check dictionary "$(curl -s -X POST $B/api/sideService/searchInDictionary -H 'Content-Type: application/json' -d '{"Word":"علم"}')" '"Groups"'
check cover "$(curl -s "$P/BookImage/10?q=" | head -c 4 | od -c | head -1)" 'P   N   G'
exit $fail
