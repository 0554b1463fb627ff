// Sample game script served by the game-server stand-in.
console.log("sample game loaded");
